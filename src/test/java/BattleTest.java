import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class BattleTest {

	private Player player;
	private GameCanvas game;

	@After
	public void stop() throws Exception {
		if (player != null) {
			player.stop();
			game.deleteStore("TStoneDB"); // leave no saved game to other tests
		}
	}

	/** New game with the first hero, through the story, to the tribe map (timer 51). */
	private void toMap() throws Exception {
		player = Player.toMainMenu();
		game = player.game;
		player.newGame(0);
	}

	/**
	 * Stops the gauge on the best spot and the slider on the target, then waits for the result.
	 * Each press is made as the mark comes into reach, which leaves a frame or two of slack.
	 */
	private void perfectThrow() throws Exception {
		player.waitFor("aiming", () -> game.nextState == 1 && game.finished);
		int low = game.remaining * 4;
		player.waitFor("gauge on the mark", () -> game.cleared && game.leftDigitCount == low);
		player.press(-5, "slider", () -> game.nextState == 2 && game.finished);
		player.waitFor("slider on the mark", () -> game.nextScene && game.pulseTick == game.hitCount2 - 1);
		player.press(-5, "throw", () -> game.nextState >= 3);
		player.waitFor("result", () -> (game.nextState == 5 || game.nextState == 6) && game.finished);
	}

	/** A game whose loop has ended, for calling the rules directly. */
	private GameCanvas stoppedGame() throws Exception {
		player = Player.start();
		game = player.game;
		player.waitFor("images", () -> game.state != 10);
		player.stop();
		return game;
	}

	@Test
	public void chiefBattleWonWithACombo_takesTheTribe_savesAndReturnsToTheMap() throws Exception {
		toMap();
		player.press(-5, "action menu", () -> game.gamePhase == 1 && game.finished);
		player.press(-2, "challenge", () -> game.runValue == 1);
		player.press(-5, "battle", () -> game.timer == 54 && game.finished);
		assertEquals(1, game.nextState);
		assertEquals(game.getHeight() - 114, game.panelPos[1]);
		assertEquals(500, game.gaugeBonus);
		// a short match: two throws against a chief who scored 150
		game.expectedActionCount = 2;
		game.gaugeBonus = 150;
		perfectThrow();
		assertEquals(0, game.colorCodes[0]);
		assertEquals(100, game.bonus);
		player.press(-5, "second throw", () -> game.nextState == 1);
		perfectThrow();
		assertEquals(2, game.attackCount);
		assertEquals(205, game.bonus);
		player.press(-5, "score screen", () -> game.timer == 55 && game.finished);
		assertEquals(1, game.bonusCounts[0]);
		assertEquals(0, game.bonusRegionsB[0]);
		assertEquals(205, game.difficulty);
		RecordStore store = RecordStore.openRecordStore("TStoneDB", false);
		byte[] saved = store.getRecord(2);
		store.closeRecordStore();
		assertEquals("owned tribes saved", 1, saved[11]);
		assertEquals(0, saved[12]);
		player.press(-6, "map", () -> game.timer == 51 && game.finished);
		assertEquals(4, game.state);
	}

	@Test
	public void heroChallengeAccepted_versusThenBothThrow_aLossGivesTheTribeAway() throws Exception {
		toMap();
		// A played game: the player holds tribes 1 and 0, the first computer hero holds tribe 2
		// (next to 1). Every roll of this game gives 90, so the hero throws perfectly.
		game.random = new Random() {
			public int nextInt() {
				return 90;
			}
		};
		game.bonusRegionsB[0] = 1;
		game.bonusRegionsB[1] = 0;
		game.bonusCounts[0] = 2;
		game.cardPool[0] = 2;
		game.bonusCounts[1] = 1;
		game.slotCount = 2;
		// the computer heroes take their turns, as after loading this game
		game.blocked = true;
		game.first2 = true;
		player.waitFor("challenge request", () -> game.gamePhase == 6 && game.climateIndex > 20 && game.finished);
		assertEquals(1, game.currentPattern);
		assertEquals(game.charTypes[1], game.secondCharType);
		player.press(-5, "versus screen", () -> game.timer == 64 && game.finished);
		assertTrue(game.dualChar);
		player.press(-5, "battle", () -> game.timer == 54 && game.finished);
		assertEquals("the hero throws first on fire", 0, game.nextState);
		game.expectedActionCount = 1;
		player.press(-5, "hero throws", () -> game.nextState == 3);
		player.waitFor("hero's result", () -> (game.nextState == 5 || game.nextState == 6) && game.finished);
		assertEquals(100, game.targetY);
		assertEquals(0, game.bonus);
		player.press(-5, "player's turn", () -> game.flipped && game.nextState == 1 && game.finished);
		player.press(-5, "slider", () -> game.nextState == 2 && game.finished);
		player.press(-5, "throw", () -> game.nextState >= 3);
		player.waitFor("player's result", () -> (game.nextState == 5 || game.nextState == 6) && game.finished);
		player.press(-5, "score screen", () -> game.timer == 55 && game.finished);
		assertEquals("tribe 1 lost", 1, game.bonusCounts[0]);
		assertEquals(0, game.bonusRegionsB[0]);
		assertEquals(2, game.bonusCounts[1]);
		assertEquals(1, game.cardPool[1]);
		player.press(-6, "map", () -> game.timer == 51 && game.finished);
		assertFalse(game.dualChar);
		assertEquals("your tribe was taken", 9, game.gamePhase);
	}

	/** The player's throw with the gauge at leftDigitCount and the slider at pulseTick. */
	private void rateThrow(int leftDigitCount, int pulseTick) {
		game.leftDigitCount = leftDigitCount;
		game.pulseTick = pulseTick;
		game.rateStones();
	}

	@Test
	public void throwScoring_gradesGaugeAndSliderAgainstWindAndDistance() throws Exception {
		stoppedGame();
		game.gaugeMax = 4;
		game.bonus2 = 2; // wind 2 ...
		game.pendingScreen = 2; // ... that moves the best gauge spot
		game.elapsed = 1; // rain moves the slider target
		game.blinkFrame = 6; // a farther target
		game.updateOffsets();
		assertEquals(9, game.remaining);
		assertEquals(14, game.hitCount2);
		game.flipped = true;
		// best spot and target: row 0, 100 points; the silver stone doubles them, the third hit
		// of a combo adds 10
		rateThrow(36, 14);
		assertEquals(0, game.colorCodes[0]);
		game.actionState = 33;
		game.attackCount = 3;
		game.bonus = 40;
		game.addScore();
		assertEquals(210, game.bestTime);
		assertEquals(250, game.bonus);
		// one slider step off: row 1, 50 points
		rateThrow(36, 16);
		assertEquals(1, game.colorCodes[0]);
		game.actionState = 30;
		game.attackCount = 0;
		game.addScore();
		assertEquals(50, game.bestTime);
		// slider short of the table: a miss with "too little power", no points
		rateThrow(36, 2);
		assertEquals(4, game.colorCodes[0]);
		assertEquals(1, game.needStone);
		game.addScore();
		assertEquals(0, game.bestTime);
		// the computer hero's throw counts for the hero
		game.dualChar = true;
		game.flipped = false;
		game.colorCodes[0] = 0;
		game.flyFrame = 2;
		game.targetY = 0;
		game.addScore();
		assertEquals(105, game.targetY);
		assertEquals(300, game.bonus);
	}

	@Test
	public void combos_everyThirdPerfectHitFromTheFourthWinsAStone_aMissEndsIt() throws Exception {
		stoppedGame();
		game.colorCodes[0] = 0;
		for (int hit = 1; hit <= 3; hit++) {
			game.updateAttack();
		}
		assertEquals(36, game.phase);
		game.updateAttack();
		assertEquals("4th hit: silver", 33, game.phase);
		assertEquals(1, game.bonusKind);
		game.updateAttack();
		game.updateAttack();
		game.updateAttack();
		assertEquals("7th hit: gold", 32, game.phase);
		assertEquals(1, game.charLevel);
		game.updateAttack();
		game.updateAttack();
		game.updateAttack();
		assertEquals("10th hit: jade", 31, game.phase);
		assertEquals(1, game.bonusLevel);
		assertEquals(10, game.attackCount);
		game.colorCodes[0] = 1;
		game.updateAttack();
		assertEquals(0, game.attackCount);
		assertEquals(30, game.phase);
		// the computer hero's combo shows the same stones but wins none
		game.colorCodes[0] = 0;
		for (int hit = 1; hit <= 4; hit++) {
			game.updateElapsed();
		}
		assertEquals(4, game.flyFrame);
		assertEquals(33, game.phase);
		assertEquals(1, game.bonusKind);
		// a miss ends the streak
		game.attackCount = 3;
		game.colorCodes[0] = 4;
		game.startHighlight();
		assertEquals(5, game.nextState);
		assertEquals(0, game.attackCount);
	}

	@Test
	public void scoreScreen_theScoreMustBeatTheChiefOrTheHero() throws Exception {
		stoppedGame();
		game.graphics = Image.createImage(game.getWidth(), game.getHeight()).getGraphics();
		game.loadPlayImages(); // as the battle left them
		game.charTypes = new byte[] {0, 1, 2};
		game.currentPattern = 3;
		game.gaugeBonus = 600;
		game.bonus = 600;
		game.first2 = true;
		game.drawScoreScreen();
		assertEquals("a tie loses", 0, game.bonusCounts[0]);
		game.bonus = 601;
		game.first2 = true;
		game.drawScoreScreen();
		assertEquals(1, game.bonusCounts[0]);
		assertEquals(3, game.bonusRegionsB[0]);
		// against a hero who challenged tribe 3: a tie loses it, a win takes the hero's tribe
		game.dualChar = true;
		game.secondCharType = game.charTypes[1];
		game.cardPool[0] = 7;
		game.bonusCounts[1] = 1;
		game.bitsC = 7;
		game.targetY = 601;
		game.first2 = true;
		game.drawScoreScreen();
		assertEquals(0, game.bonusCounts[0]);
		assertEquals(2, game.bonusCounts[1]);
		game.bonusRegionsB[0] = 3;
		game.bonusCounts[0] = 1;
		game.bonus = 602;
		game.first2 = true;
		game.drawScoreScreen();
		assertEquals(2, game.bonusCounts[0]);
		assertEquals(7, game.bonusRegionsB[1]);
	}
}
