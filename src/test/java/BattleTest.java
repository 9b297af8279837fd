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

	/** New game with the first hero, through the story, to the tribe map (subScreen 51). */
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
		player.waitFor("aiming", () -> game.throwPhase == 1 && game.finished);
		int low = game.gaugeTarget * 4;
		player.waitFor("gauge on the mark", () -> game.gaugeRising && game.gaugePos == low);
		player.press(-5, "slider", () -> game.throwPhase == 2 && game.finished);
		player.waitFor("slider on the mark", () -> game.waveRising && game.pulseTick == game.waveTarget - 1);
		player.press(-5, "throw", () -> game.throwPhase >= 3);
		player.waitFor("result", () -> (game.throwPhase == 5 || game.throwPhase == 6) && game.finished);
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
		player.press(-2, "challenge", () -> game.modeChoice == 1);
		player.press(-5, "battle", () -> game.subScreen == 54 && game.finished);
		assertEquals(1, game.throwPhase);
		assertEquals(game.getHeight() - 114, game.panelPos[1]);
		assertEquals(500, game.targetScore);
		// a short match: two throws against a chief who scored 150
		game.expectedActionCount = 2;
		game.targetScore = 150;
		perfectThrow();
		assertEquals(0, game.grades[0]);
		assertEquals(100, game.playerScore);
		player.press(-5, "second throw", () -> game.throwPhase == 1);
		perfectThrow();
		assertEquals(2, game.attackCount);
		assertEquals(205, game.playerScore);
		player.press(-5, "score screen", () -> game.subScreen == 55 && game.finished);
		assertEquals(1, game.tribeCounts[0]);
		assertEquals(0, game.playerTribes[0]);
		assertEquals(205, game.totalScore);
		RecordStore store = RecordStore.openRecordStore("TStoneDB", false);
		byte[] saved = store.getRecord(2);
		store.closeRecordStore();
		assertEquals("owned tribes saved", 1, saved[11]);
		assertEquals(0, saved[12]);
		player.press(-6, "map", () -> game.subScreen == 51 && game.finished);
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
		game.playerTribes[0] = 1;
		game.playerTribes[1] = 0;
		game.tribeCounts[0] = 2;
		game.side1Tribes[0] = 2;
		game.tribeCounts[1] = 1;
		game.battleCount = 2;
		// the computer heroes take their turns, as after loading this game
		game.recordLoaded = true;
		game.initPending = true;
		player.waitFor("challenge request", () -> game.gamePhase == 6 && game.dialogTick > 20 && game.finished);
		assertEquals(1, game.currentTribe);
		assertEquals(game.charTypes[1], game.secondCharType);
		player.press(-5, "versus screen", () -> game.subScreen == 64 && game.finished);
		assertTrue(game.dualChar);
		player.press(-5, "battle", () -> game.subScreen == 54 && game.finished);
		assertEquals("the hero throws first on fire", 0, game.throwPhase);
		game.expectedActionCount = 1;
		player.press(-5, "hero throws", () -> game.throwPhase == 3);
		player.waitFor("hero's result", () -> (game.throwPhase == 5 || game.throwPhase == 6) && game.finished);
		assertEquals(100, game.opponentScore);
		assertEquals(0, game.playerScore);
		player.press(-5, "player's turn", () -> game.flipped && game.throwPhase == 1 && game.finished);
		player.press(-5, "slider", () -> game.throwPhase == 2 && game.finished);
		player.press(-5, "throw", () -> game.throwPhase >= 3);
		player.waitFor("player's result", () -> (game.throwPhase == 5 || game.throwPhase == 6) && game.finished);
		player.press(-5, "score screen", () -> game.subScreen == 55 && game.finished);
		assertEquals("tribe 1 lost", 1, game.tribeCounts[0]);
		assertEquals(0, game.playerTribes[0]);
		assertEquals(2, game.tribeCounts[1]);
		assertEquals(1, game.side1Tribes[1]);
		player.press(-6, "map", () -> game.subScreen == 51 && game.finished);
		assertFalse(game.dualChar);
		assertEquals("your tribe was taken", 9, game.gamePhase);
	}

	/** The player's throw with the gauge at gaugePos and the slider at pulseTick. */
	private void rateThrow(int leftDigitCount, int pulseTick) {
		game.gaugePos = leftDigitCount;
		game.pulseTick = pulseTick;
		game.rateStones();
	}

	@Test
	public void throwScoring_gradesGaugeAndSliderAgainstWindAndDistance() throws Exception {
		stoppedGame();
		game.gaugeExtra = 4;
		game.windSpeed = 2; // wind 2 ...
		game.windDirection = 2; // ... that moves the best gauge spot
		game.rainOn = 1; // rain moves the slider target
		game.distanceShift = 6; // a farther target
		game.updateOffsets();
		assertEquals(9, game.gaugeTarget);
		assertEquals(14, game.waveTarget);
		game.flipped = true;
		// best spot and target: row 0, 100 points; the silver stone doubles them, the third hit
		// of a combo adds 10
		rateThrow(36, 14);
		assertEquals(0, game.grades[0]);
		game.activeItem = 33;
		game.attackCount = 3;
		game.playerScore = 40;
		game.addScore();
		assertEquals(210, game.throwScore);
		assertEquals(250, game.playerScore);
		// one slider step off: row 1, 50 points
		rateThrow(36, 16);
		assertEquals(1, game.grades[0]);
		game.activeItem = 30;
		game.attackCount = 0;
		game.addScore();
		assertEquals(50, game.throwScore);
		// slider short of the table: a miss with "too little power", no points
		rateThrow(36, 2);
		assertEquals(4, game.grades[0]);
		assertEquals(1, game.missReason);
		game.addScore();
		assertEquals(0, game.throwScore);
		// the computer hero's throw counts for the hero
		game.dualChar = true;
		game.flipped = false;
		game.grades[0] = 0;
		game.opponentStreak = 2;
		game.opponentScore = 0;
		game.addScore();
		assertEquals(105, game.opponentScore);
		assertEquals(300, game.playerScore);
	}

	@Test
	public void combos_everyThirdPerfectHitFromTheFourthWinsAStone_aMissEndsIt() throws Exception {
		stoppedGame();
		game.grades[0] = 0;
		for (int hit = 1; hit <= 3; hit++) {
			game.updatePlayerCombo();
		}
		assertEquals(36, game.streakReward);
		game.updatePlayerCombo();
		assertEquals("4th hit: silver", 33, game.streakReward);
		assertEquals(1, game.silverStones);
		game.updatePlayerCombo();
		game.updatePlayerCombo();
		game.updatePlayerCombo();
		assertEquals("7th hit: gold", 32, game.streakReward);
		assertEquals(1, game.goldStones);
		game.updatePlayerCombo();
		game.updatePlayerCombo();
		game.updatePlayerCombo();
		assertEquals("10th hit: jade", 31, game.streakReward);
		assertEquals(1, game.jadeStones);
		assertEquals(10, game.attackCount);
		game.grades[0] = 1;
		game.updatePlayerCombo();
		assertEquals(0, game.attackCount);
		assertEquals(30, game.streakReward);
		// the computer hero's combo shows the same stones but wins none
		game.grades[0] = 0;
		for (int hit = 1; hit <= 4; hit++) {
			game.updateOpponentCombo();
		}
		assertEquals(4, game.opponentStreak);
		assertEquals(33, game.streakReward);
		assertEquals(1, game.silverStones);
		// a miss ends the streak
		game.attackCount = 3;
		game.grades[0] = 4;
		game.startHighlight();
		assertEquals(5, game.throwPhase);
		assertEquals(0, game.attackCount);
	}

	@Test
	public void scoreScreen_theScoreMustBeatTheChiefOrTheHero() throws Exception {
		stoppedGame();
		game.graphics = Image.createImage(game.getWidth(), game.getHeight()).getGraphics();
		game.loadPlayImages(); // as the battle left them
		game.charTypes = new byte[] {0, 1, 2};
		game.currentTribe = 3;
		game.targetScore = 600;
		game.playerScore = 600;
		game.initPending = true;
		game.drawScoreScreen();
		assertEquals("a tie loses", 0, game.tribeCounts[0]);
		game.playerScore = 601;
		game.initPending = true;
		game.drawScoreScreen();
		assertEquals(1, game.tribeCounts[0]);
		assertEquals(3, game.playerTribes[0]);
		// against a hero who challenged tribe 3: a tie loses it, a win takes the hero's tribe
		game.dualChar = true;
		game.secondCharType = game.charTypes[1];
		game.side1Tribes[0] = 7;
		game.tribeCounts[1] = 1;
		game.rivalFromTribe = 7;
		game.opponentScore = 601;
		game.initPending = true;
		game.drawScoreScreen();
		assertEquals(0, game.tribeCounts[0]);
		assertEquals(2, game.tribeCounts[1]);
		game.playerTribes[0] = 3;
		game.tribeCounts[0] = 1;
		game.playerScore = 602;
		game.initPending = true;
		game.drawScoreScreen();
		assertEquals(2, game.tribeCounts[0]);
		assertEquals(7, game.playerTribes[1]);
	}
}
