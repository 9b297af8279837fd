import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Training, the in-game menu, the game's end, and the trial check. */
public class EndTest {

	private Player player;
	private GameCanvas g;

	@After
	public void stop() throws Exception {
		if (player != null) {
			player.stop();
		}
	}

	/** A fresh game on its tribe map, with the fast frame rate chosen in the options. */
	private void toMap() throws Exception {
		player = Player.toMainMenu();
		g = player.game;
		player.waitFor("main menu drawn", () -> !g.first2);
		player.press(51, "options", () -> g.state == 17);
		player.press(-1, "rate row", () -> g.drawBlink == 1);
		player.press(-4, "fast rate", () -> g.rate == 2);
		player.press(-7, "main menu", () -> g.state == 3 && g.finished);
		player.newGame(0);
	}

	/** Fire on the map's current tribe, then picks the action menu entry (0 explore, 1 challenge, 2 train). */
	private void chooseAction(int entry) throws Exception {
		player.press(-5, "action menu", () -> g.gamePhase == 1 && g.finished);
		for (int i = 0; i < entry; i++) {
			int next = g.runValue + 1;
			player.press(-2, "entry " + next, () -> g.runValue == next);
		}
		player.press(-5);
	}

	/** Challenges the current tribe and plays the battle's last throw, up to the score screen. */
	private void battle(boolean won) throws Exception {
		chooseAction(1);
		player.waitFor("battle", () -> g.timer == 54 && g.nextState == 1 && g.finished);
		g.attempts = g.expectedActionCount; // the last throw of the battle
		if (won) {
			g.bonus = g.gaugeBonus + 10; // the lead the earlier throws scored
		}
		for (int i = 0; i < 30 && g.timer == 54; i++) {
			player.waitFor("throw", () -> g.finished || g.timer != 54);
			player.press(-5);
			player.frames(1);
		}
		player.waitFor("score screen", () -> g.timer == 55 && g.finished);
	}

	/** Moves the map cursor with the key, waiting for the map to take keys again. */
	private void move(int key, int cell) throws Exception {
		player.press(key, "cell " + cell, () -> g.currentPattern == cell && g.finished);
	}

	@Test
	public void trainingCatchesFishForScoreAndStonesThenReturnsToTheActionMenu() throws Exception {
		toMap();
		chooseAction(2);
		player.waitFor("training", () -> g.timer == 61 && g.finished);
		player.press(-2, "line lowered", () -> g.ballPos[1] == player.game.getHeight() - 62);
		// Casts when fish 0 will meet the hook at the frame the cast lands (3 fish steps, 2 hook steps).
		while (g.pulseTick < 200) {
			int fish = g.moleX[0] + (g.choiceShown[0] ? 6 : -6);
			int hook = g.ballPos[0] + (g.roundActive ? 4 : -4);
			if (g.animFrame == 0 && !g.screenChanged && Math.abs(fish - hook) <= 2) {
				player.press(-5);
			}
			Thread.sleep(10);
		}
		player.waitFor("result", () -> g.pulseTick == 201 && g.finished);
		int fish = g.selectedDifficulty;
		int redFish = g.bonusHits;
		assertTrue("a fish is caught", fish + redFish > 0);
		assertEquals("each red fish gives one stone", redFish, g.offsetX + g.unlockId + g.menuIndex + g.mode);
		assertEquals(redFish, g.bonusLevel + g.charLevel + g.bonusKind + g.buffCount);
		player.press(-5, "action menu", () -> g.timer == 51 && g.gamePhase == 1 && g.finished);
		assertEquals("50 points a fish", 50 * fish, g.difficulty);
		assertEquals(2, g.runValue);
		player.press(-5, "already trained", () -> g.gamePhase == 18);
		assertEquals(51, g.timer);
	}

	@Test
	public void inGameMenuResumesTheBattleAndLeavesOnlyAfterConfirmation() throws Exception {
		toMap();
		chooseAction(1);
		player.waitFor("battle", () -> g.timer == 54 && g.nextState == 1 && g.finished);
		player.press(-6, "menu", () -> g.state == 8 && g.finished);
		assertEquals(0, g.result);
		player.press(-5, "resumed", () -> g.state == 4);
		assertEquals(54, g.timer);
		player.press(-5, "battle goes on", () -> g.nextState == 2);

		player.press(-6, "menu", () -> g.state == 8);
		player.press(50, "help", () -> g.state == 5 && g.finished);
		player.press(-7, "back to the menu", () -> g.state == 8 && g.finished);
		player.press(-2, "options entry", () -> g.result == 2);
		player.press(-2, "leave entry", () -> g.result == 3);
		player.press(-5, "leave?", () -> g.shopState == 1);
		assertEquals("starts on no", 1, g.menuCursor);
		player.press(-5, "no", () -> g.shopState == 0);
		assertEquals(8, g.state);
		player.press(-5, "leave?", () -> g.shopState == 1);
		player.press(-3, "yes", () -> g.menuCursor == 0);
		player.press(-5, "main menu", () -> g.state == 3 && g.finished);
		assertFalse(g.canContinue);
	}

	@Test
	public void takingTheLastTribeWinsTheGameAndTheSoftKeyReturnsToTheMainMenu() throws Exception {
		toMap();
		// Fourteen tribes taken in play; the computer heroes have lost all theirs.
		for (byte t = 0; t < 14; t++) {
			g.bonusRegionsB[t] = t;
		}
		g.bonusCounts[0] = 14;
		g.markFlags[1] = true;
		g.markFlags[2] = true;
		g.slotCount = 14;
		move(-4, 1);
		move(-1, 6);
		move(-1, 12);
		move(-1, 14);
		battle(true);
		assertEquals(15, g.bonusCounts[0]);
		assertEquals(14, g.bonusRegionsB[14]);
		player.press(-6, "victory", () -> g.state == 21);
		player.press(-6, "main menu", () -> g.state == 3 && g.finished);
		player.press(49, "start menu", () -> g.state == 11 && g.finished);
		player.press(50, "records", () -> g.state == 7 && g.finished);
		assertFalse("a finished game leaves no record to continue", g.blocked);
	}

	@Test
	public void gameEndsWhenAComputerHeroTakesThePlayersLastTribeButGoesOnWhileHeHoldsOne() throws Exception {
		// The player holds tribe 1 and the first computer hero tribe 2, next to it.
		toMap();
		g.bonusRegionsB[0] = 1;
		g.bonusCounts[0] = 1;
		g.cardPool[0] = 2;
		g.bonusCounts[1] = 1;
		g.markFlags[2] = true;
		battle(false);
		player.press(-6, "challenge for tribe 1", () -> g.gamePhase == 6 && g.finished);
		assertEquals(1, g.currentPattern);
		player.press(-4, "refuse", () -> g.subTurn == 1);
		player.press(-5, "tribe lost", () -> g.gamePhase == 7 && g.bonusCounts[0] == 0);
		assertEquals(2, g.bonusCounts[1]);
		player.press(-5, "game over", () -> g.state == 22);
		player.press(-5);
		player.frames(2);
		assertEquals("only the left soft key leaves", 22, g.state);
		player.press(-6, "main menu", () -> g.state == 3);
		player.stop();

		// A won first challenge goes on with the computer heroes' turns.
		toMap();
		battle(true);
		player.press(-6, "map", () -> g.timer == 51 && g.finished);
		assertEquals(4, g.state);
		assertEquals(1, g.bonusCounts[0]);
		assertEquals(1, g.bitsA);
	}

	@Test
	public void trialCheckKeepsTheCanvasHiddenUntilStartCanvas() throws Exception {
		Player.start().stop();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		TStone midlet = (TStone) MIDletBridge.getCurrentMIDlet();
		Thread.sleep(300);
		Displayable shown = midlet.display.getCurrent();
		assertNotSame(midlet.canvas, shown);
		midlet.startCanvas();
		for (int i = 0; i < 250 && midlet.display.getCurrent() != midlet.canvas; i++) {
			Thread.sleep(20);
		}
		assertSame(midlet.canvas, midlet.display.getCurrent());
		midlet.canvas.busy = false;
		midlet.canvas.thread.join(5000);
	}
}
