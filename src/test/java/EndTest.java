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
		player.waitFor("main menu drawn", () -> !g.initPending);
		player.press(51, "options", () -> g.state == 17);
		player.press(-1, "rate row", () -> g.optionsCursor == 1);
		player.press(-4, "fast rate", () -> g.rate == 2);
		player.press(-7, "main menu", () -> g.state == 3 && g.finished);
		player.newGame(0);
	}

	/** Fire on the map's current tribe, then picks the action menu entry (0 explore, 1 challenge, 2 train). */
	private void chooseAction(int entry) throws Exception {
		player.press(-5, "action menu", () -> g.gamePhase == 1 && g.finished);
		for (int i = 0; i < entry; i++) {
			int next = g.modeChoice + 1;
			player.press(-2, "entry " + next, () -> g.modeChoice == next);
		}
		player.press(-5);
	}

	/** Challenges the current tribe and plays the battle's last throw, up to the score screen. */
	private void battle(boolean won) throws Exception {
		chooseAction(1);
		player.waitFor("battle", () -> g.subScreen == 54 && g.throwPhase == 1 && g.finished);
		g.attempts = g.expectedActionCount; // the last throw of the battle
		if (won) {
			g.playerScore = g.targetScore + 10; // the lead the earlier throws scored
		}
		for (int i = 0; i < 30 && g.subScreen == 54; i++) {
			player.waitFor("throw", () -> g.finished || g.subScreen != 54);
			player.press(-5);
			player.frames(1);
		}
		player.waitFor("score screen", () -> g.subScreen == 55 && g.finished);
	}

	/** Moves the map cursor with the key, waiting for the map to take keys again. */
	private void move(int key, int cell) throws Exception {
		player.press(key, "cell " + cell, () -> g.currentTribe == cell && g.finished);
	}

	@Test
	public void trainingCatchesFishForScoreAndStonesThenReturnsToTheActionMenu() throws Exception {
		toMap();
		chooseAction(2);
		player.waitFor("training", () -> g.subScreen == 61 && g.finished);
		player.press(-2, "line lowered", () -> g.ballPos[1] == player.game.getHeight() - 62);
		// Casts when fish 0 will meet the hook at the frame the cast lands (3 fish steps, 2 hook steps).
		while (g.pulseTick < 200) {
			int fish = g.fishX[0] + (g.fishMovingRight[0] ? 6 : -6);
			int hook = g.ballPos[0] + (g.hookMovingRight ? 4 : -4);
			if (g.animFrame == 0 && !g.fishHit && Math.abs(fish - hook) <= 2) {
				player.press(-5);
			}
			Thread.sleep(10);
		}
		player.waitFor("result", () -> g.pulseTick == 201 && g.finished);
		int fish = g.fishHits;
		int redFish = g.bonusHits;
		assertTrue("a fish is caught", fish + redFish > 0);
		assertEquals("each red fish gives one stone", redFish, g.foundJade + g.foundGold + g.foundSilver + g.foundGuide);
		assertEquals(redFish, g.jadeStones + g.goldStones + g.silverStones + g.guideStones);
		player.press(-5, "action menu", () -> g.subScreen == 51 && g.gamePhase == 1 && g.finished);
		assertEquals("50 points a fish", 50 * fish, g.totalScore);
		assertEquals(2, g.modeChoice);
		player.press(-5, "already trained", () -> g.gamePhase == 18);
		assertEquals(51, g.subScreen);
	}

	@Test
	public void inGameMenuResumesTheBattleAndLeavesOnlyAfterConfirmation() throws Exception {
		toMap();
		chooseAction(1);
		player.waitFor("battle", () -> g.subScreen == 54 && g.throwPhase == 1 && g.finished);
		player.press(-6, "menu", () -> g.state == 8 && g.finished);
		assertEquals(0, g.pauseMenuCursor);
		player.press(-5, "resumed", () -> g.state == 4);
		assertEquals(54, g.subScreen);
		player.press(-5, "battle goes on", () -> g.throwPhase == 2);

		player.press(-6, "menu", () -> g.state == 8);
		player.press(50, "help", () -> g.state == 5 && g.finished);
		player.press(-7, "back to the menu", () -> g.state == 8 && g.finished);
		player.press(-2, "options entry", () -> g.pauseMenuCursor == 2);
		player.press(-2, "leave entry", () -> g.pauseMenuCursor == 3);
		player.press(-5, "leave?", () -> g.exitDialogState == 1);
		assertEquals("starts on no", 1, g.exitCursor);
		player.press(-5, "no", () -> g.exitDialogState == 0);
		assertEquals(8, g.state);
		player.press(-5, "leave?", () -> g.exitDialogState == 1);
		player.press(-3, "yes", () -> g.exitCursor == 0);
		player.press(-5, "main menu", () -> g.state == 3 && g.finished);
		assertFalse(g.canContinue);
	}

	@Test
	public void takingTheLastTribeWinsTheGameAndTheSoftKeyReturnsToTheMainMenu() throws Exception {
		toMap();
		// Fourteen tribes taken in play; the computer heroes have lost all theirs.
		for (byte t = 0; t < 14; t++) {
			g.playerTribes[t] = t;
		}
		g.tribeCounts[0] = 14;
		g.sideEliminated[1] = true;
		g.sideEliminated[2] = true;
		g.battleCount = 14;
		move(-4, 1);
		move(-1, 6);
		move(-1, 12);
		move(-1, 14);
		battle(true);
		assertEquals(15, g.tribeCounts[0]);
		assertEquals(14, g.playerTribes[14]);
		player.press(-6, "victory", () -> g.state == 21);
		player.press(-6, "main menu", () -> g.state == 3 && g.finished);
		player.press(49, "start menu", () -> g.state == 11 && g.finished);
		player.press(50, "records", () -> g.state == 7 && g.finished);
		assertFalse("a finished game leaves no record to continue", g.recordLoaded);
	}

	@Test
	public void gameEndsWhenAComputerHeroTakesThePlayersLastTribeButGoesOnWhileHeHoldsOne() throws Exception {
		// The player holds tribe 1 and the first computer hero tribe 2, next to it.
		toMap();
		g.playerTribes[0] = 1;
		g.tribeCounts[0] = 1;
		g.side1Tribes[0] = 2;
		g.tribeCounts[1] = 1;
		g.sideEliminated[2] = true;
		battle(false);
		player.press(-6, "challenge for tribe 1", () -> g.gamePhase == 6 && g.finished);
		assertEquals(1, g.currentTribe);
		player.press(-4, "refuse", () -> g.yesNoCursor == 1);
		player.press(-5, "tribe lost", () -> g.gamePhase == 7 && g.tribeCounts[0] == 0);
		assertEquals(2, g.tribeCounts[1]);
		player.press(-5, "game over", () -> g.state == 22);
		player.press(-5);
		player.frames(2);
		assertEquals("only the left soft key leaves", 22, g.state);
		player.press(-6, "main menu", () -> g.state == 3);
		player.stop();

		// A won first challenge goes on with the computer heroes' turns.
		toMap();
		battle(true);
		player.press(-6, "map", () -> g.subScreen == 51 && g.finished);
		assertEquals(4, g.state);
		assertEquals(1, g.tribeCounts[0]);
		assertEquals(1, g.turnSide);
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
		midlet.canvas.running = false;
		midlet.canvas.thread.join(5000);
	}
}
