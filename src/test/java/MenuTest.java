import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Main menu, help, options, contact, exit and sound on/off, played through the emulator. */
public class MenuTest {

	private Player player;
	private GameCanvas game;

	@After
	public void stop() throws Exception {
		if (player != null) {
			player.stop();
		}
	}

	private void toMainMenu() throws Exception {
		player = Player.toMainMenu();
		game = player.game;
	}

	/** Presses a key and waits until the screen has the given state and takes keys again. */
	private void pressTo(int keyCode, int state) throws Exception {
		player.press(keyCode, "state " + state, () -> game.state == state && game.finished);
	}

	@Test
	public void mainMenuFireOpensTheItemUnderTheCursorAndDigitKeysOpenTheirItem() throws Exception {
		toMainMenu();
		player.press(-2);
		player.press(-2);
		pressTo(-5, 17);
		assertEquals(2, game.mainMenuCursor);
		pressTo(-7, 3);
		assertEquals("cursor kept", 2, game.mainMenuCursor);
		pressTo(50, 5);
		assertEquals(1, game.mainMenuCursor);
		assertEquals(0, game.menuCursors[0]);
	}

	@Test
	public void mainMenuCursorWrapsBothWays() throws Exception {
		toMainMenu();
		player.press(-1, "cursor 4", () -> game.mainMenuCursor == 4);
		player.press(-2, "cursor 0", () -> game.mainMenuCursor == 0);
		assertEquals(3, game.state);
	}

	@Test
	public void helpOpensThePageUnderTheCursorPagesThroughItAndBacksOut() throws Exception {
		toMainMenu();
		pressTo(50, 5);
		player.press(-2);
		player.press(-2);
		pressTo(-5, 14);
		assertEquals(0, game.menuCursors[3]);
		player.press(-4, "page 1", () -> game.menuCursors[3] == 1);
		player.press(-3, "page 0", () -> game.menuCursors[3] == 0);
		pressTo(-7, 5);
		assertEquals("help cursor kept", 2, game.menuCursors[0]);
		pressTo(-7, 3);
		assertEquals(1, game.mainMenuCursor);
	}

	@Test
	public void helpMenuCursorWrapsAndEachPageClampsAtItsFirstAndLastPage() throws Exception {
		toMainMenu();
		pressTo(50, 5);
		player.press(-1, "cursor 4", () -> game.menuCursors[0] == 4);
		player.press(-2, "cursor 0", () -> game.menuCursors[0] == 0);
		int[] lastPage = {8, 7, 2, 10, 3};
		for (int item = 0; item < 5; item++) {
			int page = item + 1;
			pressTo(49 + item, 12 + item);
			// Left on the first page stays there, so one right goes to page 1.
			player.press(-3);
			player.press(-4, "page 1 of help item " + item, () -> game.menuCursors[page] == 1);
			for (int i = 0; i < lastPage[item]; i++) {
				player.press(-4);
			}
			pressTo(-7, 5);
			assertEquals("last page of help item " + item, lastPage[item], game.menuCursors[page]);
			assertEquals(item, game.menuCursors[0]);
		}
	}

	@Test
	public void optionsSwitchSoundOffAndSpeedUpAndKeepThemAfterBack() throws Exception {
		toMainMenu();
		pressTo(51, 17);
		player.press(-4);
		player.press(-2);
		player.press(-4);
		pressTo(-7, 3);
		assertEquals(0, game.soundOn);
		assertEquals(2, game.rate);
		assertEquals(2, game.mainMenuCursor);
	}

	@Test
	public void optionsToggleSoundAndCycleTheRateWithWraparound() throws Exception {
		toMainMenu();
		pressTo(51, 17);
		player.press(-3, "sound off", () -> game.soundOn == 0);
		player.press(-3, "sound on", () -> game.soundOn == 1);
		player.press(-1, "rate row", () -> game.optionsCursor == 1);
		player.press(-4, "rate 2", () -> game.rate == 2);
		player.press(-4, "rate 0", () -> game.rate == 0);
		player.press(-3, "rate 2", () -> game.rate == 2);
		player.press(-2, "sound row", () -> game.optionsCursor == 0);
		assertEquals("rate row leaves sound alone", 1, game.soundOn);
	}

	@Test
	public void contactScreenBacksToTheMainMenuWithTheCursorKept() throws Exception {
		toMainMenu();
		pressTo(52, 6);
		pressTo(-7, 3);
		assertEquals(3, game.mainMenuCursor);
	}

	@Test
	public void exitFromTheLastItemStopsTheLoopAndDestroysTheMidlet() throws Exception {
		toMainMenu();
		TStone midlet = player.midlet;
		player.press(-1, "cursor 4", () -> game.mainMenuCursor == 4);
		player.press(-5, "launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		game.thread.join(5000);
		assertFalse("loop ended", game.thread.isAlive());
	}

	@Test
	public void soundSwitchedOffInOptionsSilencesTheEffects() throws Exception {
		toMainMenu();
		pressTo(51, 17);
		player.press(-4, "sound off", () -> game.soundOn == 0);
		pressTo(-7, 3);
		// A training shot: the throw reaches its fourth frame, where the hit or miss sound plays.
		pressTo(49, 11);
		pressTo(49, 18);
		player.press(-5, "story", () -> game.newGameStep == 1 && game.finished);
		player.press(-5, "map", () -> game.state == 4 && game.subScreen == 51 && game.finished);
		player.press(-5, "action menu", () -> game.gamePhase == 1 && game.finished);
		player.press(-2);
		player.press(-2);
		player.press(-5, "training", () -> game.subScreen == 61 && game.finished);
		player.press(-5, "throw", () -> game.animFrame != 0);
		player.waitFor("throw done", () -> game.animFrame == 0);
		for (int i = 0; i < 5; i++) {
			assertNotEquals("effect " + i + " silent", 0, game.soundManager.effects[i].getState());
		}
	}

	@Test
	public void introIsSilentWhenSoundIsOff() throws Exception {
		player = Player.start();
		game = player.game;
		// No key reaches options before the intro, so the setting is made as a kept one would be.
		game.soundOn = 0;
		player.waitFor("intro", () -> game.state == 2 && game.finished);
		assertNotEquals(0, game.soundManager.introSound.getState());
	}
}
