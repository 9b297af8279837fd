import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** New game, the tribe map with its dialogs, and continuing a saved game. */
public class MapTest {

	private Player player;
	private GameCanvas game;

	@After
	public void stop() throws Exception {
		if (player != null) {
			player.stop();
		}
	}

	/** A key on the map, then waits until the map takes keys again. */
	private void mapKey(int keyCode, String what, Player.Condition condition) throws Exception {
		player.press(keyCode, what, () -> condition.holds() && game.finished);
	}

	private void start() throws Exception {
		player = Player.toMainMenu();
		game = player.game;
	}

	@Test
	public void newGameFromTheMainMenuReachesTheMapAlsoAfterABattle() throws Exception {
		start();
		// the start menu's key 1 starts a new game also with the cursor on Continue
		player.press(49, "start menu", () -> game.state == 11 && game.finished);
		player.press(-2);
		player.press(49, "hero choice", () -> game.state == 18 && game.animFrame2 == 0 && game.finished);
		player.press(-4);
		player.press(-5, "story", () -> game.animFrame2 == 1 && game.finished);
		mapKey(-5, "tribe map", () -> game.state == 4 && game.timer == 51 && game.gamePhase == 0);
		assertArrayEquals(new byte[] {1, 0, 2}, game.charTypes);
		// challenge tribe 0: the battle starts; then quit it through the pause menu
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		player.press(-2);
		player.press(-5, "battle", () -> game.timer == 54 && game.finished);
		player.press(-6, "pause menu", () -> game.state == 8);
		player.press(-1);
		player.press(-5);
		player.press(-3);
		player.press(-5, "main menu", () -> game.state == 3 && game.finished);

		player.newGame(2);
		assertArrayEquals(new byte[] {2, 0, 1}, game.charTypes);
		assertEquals(0, game.currentPattern);
		assertEquals(0, game.bonusCounts[0]);
	}

	@Test
	public void mapMovesExploresAndChallengesWithTheItemWindowInTheBattle() throws Exception {
		start();
		player.newGame(0);
		mapKey(-4, "tribe 1", () -> game.currentPattern == 1);
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		// explore: the move animation, maybe a find, then the tribe's info
		mapKey(-5, "tribe info", () -> game.gamePhase == 3);
		assertEquals(1, game.climateLength);
		assertEquals(600, game.gaugeBonus);
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		player.press(-2);
		player.press(-5, "battle", () -> game.timer == 54 && game.finished);
		player.press(35, "item window", () -> game.timer == 62);
		player.press(-2);
		assertEquals(1, game.activeCount);
		player.press(-7, "battle", () -> game.timer == 54);
		assertEquals(1, game.currentPattern);
	}

	@Test
	public void tribesCanBeChallengedOnlyNextToAnOwnedTribeAndTheLastOneOnlyWithAllOthers() throws Exception {
		start();
		player.newGame(0);
		// nothing owned yet: only tribes 0..2 are open; tribe 3 is not
		mapKey(-3, "tribe 3", () -> game.currentPattern == 3);
		mapKey(-5, "cannot challenge", () -> game.gamePhase == 19);
		mapKey(-5, "map", () -> game.gamePhase == 0);
		// owning tribe 0, linked to 3, 4 and 1, opens tribe 3 but not tribe 7
		game.bonusRegionsB[0] = 0;
		game.bonusCounts[0] = 1;
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		mapKey(-7, "map", () -> game.gamePhase == 0);
		mapKey(-1, "tribe 8", () -> game.currentPattern == 8);
		mapKey(-3, "tribe 7", () -> game.currentPattern == 7);
		mapKey(-5, "cannot challenge", () -> game.gamePhase == 19);
		mapKey(-5, "map", () -> game.gamePhase == 0);
		// tribe 14 is locked while fewer than the other 14 are owned
		mapKey(-1, "tribe 8", () -> game.currentPattern == 8);
		mapKey(-1, "tribe 10", () -> game.currentPattern == 10);
		mapKey(-1, "tribe 13", () -> game.currentPattern == 13);
		mapKey(-1, "tribe 14", () -> game.currentPattern == 14);
		mapKey(-5, "locked", () -> game.gamePhase == 5);
		mapKey(-5, "map", () -> game.gamePhase == 0);
		for (byte t = 0; t < 14; t++) {
			game.bonusRegionsB[t] = t;
		}
		game.bonusCounts[0] = 14;
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
	}

	@Test
	public void continueLoadsTheSavedGameAndEntersTheMap() throws Exception {
		start();
		game.deleteStore("TStoneDB");
		player.press(-5, "start menu", () -> game.state == 11 && game.finished);
		player.press(-2);
		player.press(-5, "records", () -> game.state == 7 && game.finished);
		assertFalse("no record", game.blocked);
		player.press(-5);
		player.frames(3);
		assertEquals("no record to enter", 7, game.state);
		player.press(-7, "start menu", () -> game.state == 11);

		// a saved game of hero 2 owning tribes 2 and 1, both computer heroes out
		game.charTypes[0] = 2;
		game.difficulty = 1234;
		game.bonusRegionsB[0] = 2;
		game.bonusRegionsB[1] = 1;
		game.bonusCounts[0] = 2;
		game.markFlags[1] = true;
		game.markFlags[2] = true;
		game.saveGame();
		game.charTypes[0] = 0;
		game.difficulty = 0;
		game.bonusCounts[0] = 0;

		player.press(-5, "records", () -> game.state == 7 && game.finished);
		assertTrue("record found", game.blocked);
		assertEquals(2, game.charTypes[0]);
		assertEquals(1234, game.difficulty);
		player.press(-5, "tribe map", () -> game.state == 4 && game.timer == 51 && game.gamePhase == 0 && game.finished);
		assertEquals(2, game.bonusCounts[0]);
		assertEquals(2, game.bonusRegionsB[0]);
		assertEquals(1, game.bonusRegionsB[1]);
		assertEquals(0, game.gaugeMax);
	}

	@Test
	public void saveAndLoadRoundTripThroughTheRecordStore() throws Exception {
		start();
		byte[] charTypes = {1, 2, 0};
		System.arraycopy(charTypes, 0, game.charTypes, 0, 3);
		game.difficulty = 70000;
		game.bonusLevel = 1;
		game.charLevel = 2;
		game.bonusKind = 3;
		game.round = 4;
		game.offsetY = 5;
		game.buffCount = 6;
		game.bonusCounts[0] = 2;
		game.bonusRegionsB[0] = 0;
		game.bonusRegionsB[1] = 4;
		game.bonusCounts[1] = 1;
		game.cardPool[0] = 8;
		game.bonusCounts[2] = 3;
		game.bonusRegionsA[0] = 12;
		game.bonusRegionsA[1] = 11;
		game.bonusRegionsA[2] = 13;
		game.bitsA = 1;
		game.markFlags[1] = false;
		game.markFlags[2] = true;
		game.slotCount = 7;
		game.saveGame();

		java.util.Arrays.fill(game.charTypes, (byte) 0);
		java.util.Arrays.fill(game.bonusCounts, (byte) 0);
		java.util.Arrays.fill(game.bonusRegionsB, (byte) 0);
		java.util.Arrays.fill(game.cardPool, (byte) 0);
		java.util.Arrays.fill(game.bonusRegionsA, (byte) 0);
		game.difficulty = game.bonusLevel = game.charLevel = game.bonusKind = game.round = game.offsetY = game.buffCount = 0;
		game.bitsA = game.slotCount = 0;
		game.markFlags[2] = true;
		game.markFlags[1] = true;

		assertTrue(game.loadGame());
		assertArrayEquals(charTypes, game.charTypes);
		assertEquals(70000, game.difficulty);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6},
				new byte[] {game.bonusLevel, game.charLevel, game.bonusKind, game.round, game.offsetY, game.buffCount});
		assertArrayEquals(new byte[] {2, 1, 3}, game.bonusCounts);
		assertArrayEquals(new byte[] {0, 4}, java.util.Arrays.copyOf(game.bonusRegionsB, 2));
		assertEquals(8, game.cardPool[0]);
		assertArrayEquals(new byte[] {12, 11, 13}, java.util.Arrays.copyOf(game.bonusRegionsA, 3));
		assertEquals(1, game.bitsA);
		assertFalse(game.markFlags[1]);
		assertTrue(game.markFlags[2]);
		assertEquals(7, game.slotCount);
	}
}
