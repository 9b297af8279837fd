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
		player.press(49, "hero choice", () -> game.state == 18 && game.newGameStep == 0 && game.finished);
		player.press(-4);
		player.press(-5, "story", () -> game.newGameStep == 1 && game.finished);
		mapKey(-5, "tribe map", () -> game.state == 4 && game.subScreen == 51 && game.gamePhase == 0);
		assertArrayEquals(new byte[] {1, 0, 2}, game.charTypes);
		// challenge tribe 0: the battle starts; then quit it through the pause menu
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		player.press(-2);
		player.press(-5, "battle", () -> game.subScreen == 54 && game.finished);
		player.press(-6, "pause menu", () -> game.state == 8);
		player.press(-1);
		player.press(-5);
		player.press(-3);
		player.press(-5, "main menu", () -> game.state == 3 && game.finished);

		player.newGame(2);
		assertArrayEquals(new byte[] {2, 0, 1}, game.charTypes);
		assertEquals(0, game.currentTribe);
		assertEquals(0, game.tribeCounts[0]);
	}

	@Test
	public void mapMovesExploresAndChallengesWithTheItemWindowInTheBattle() throws Exception {
		start();
		player.newGame(0);
		mapKey(-4, "tribe 1", () -> game.currentTribe == 1);
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		// explore: the move animation, maybe a find, then the tribe's info
		mapKey(-5, "tribe info", () -> game.gamePhase == 3);
		assertEquals(1, game.exploresUsed);
		assertEquals(600, game.targetScore);
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		player.press(-2);
		player.press(-5, "battle", () -> game.subScreen == 54 && game.finished);
		player.press(35, "item window", () -> game.subScreen == 62);
		player.press(-2);
		assertEquals(1, game.itemCursor);
		player.press(-7, "battle", () -> game.subScreen == 54);
		assertEquals(1, game.currentTribe);
	}

	@Test
	public void tribesCanBeChallengedOnlyNextToAnOwnedTribeAndTheLastOneOnlyWithAllOthers() throws Exception {
		start();
		player.newGame(0);
		// nothing owned yet: only tribes 0..2 are open; tribe 3 is not
		mapKey(-3, "tribe 3", () -> game.currentTribe == 3);
		mapKey(-5, "cannot challenge", () -> game.gamePhase == 19);
		mapKey(-5, "map", () -> game.gamePhase == 0);
		// owning tribe 0, linked to 3, 4 and 1, opens tribe 3 but not tribe 7
		game.playerTribes[0] = 0;
		game.tribeCounts[0] = 1;
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
		mapKey(-7, "map", () -> game.gamePhase == 0);
		mapKey(-1, "tribe 8", () -> game.currentTribe == 8);
		mapKey(-3, "tribe 7", () -> game.currentTribe == 7);
		mapKey(-5, "cannot challenge", () -> game.gamePhase == 19);
		mapKey(-5, "map", () -> game.gamePhase == 0);
		// tribe 14 is locked while fewer than the other 14 are owned
		mapKey(-1, "tribe 8", () -> game.currentTribe == 8);
		mapKey(-1, "tribe 10", () -> game.currentTribe == 10);
		mapKey(-1, "tribe 13", () -> game.currentTribe == 13);
		mapKey(-1, "tribe 14", () -> game.currentTribe == 14);
		mapKey(-5, "locked", () -> game.gamePhase == 5);
		mapKey(-5, "map", () -> game.gamePhase == 0);
		for (byte t = 0; t < 14; t++) {
			game.playerTribes[t] = t;
		}
		game.tribeCounts[0] = 14;
		mapKey(-5, "action menu", () -> game.gamePhase == 1);
	}

	@Test
	public void continueLoadsTheSavedGameAndEntersTheMap() throws Exception {
		start();
		game.deleteStore("TStoneDB");
		player.press(-5, "start menu", () -> game.state == 11 && game.finished);
		player.press(-2);
		player.press(-5, "records", () -> game.state == 7 && game.finished);
		assertFalse("no record", game.recordLoaded);
		player.press(-5);
		player.frames(3);
		assertEquals("no record to enter", 7, game.state);
		player.press(-7, "start menu", () -> game.state == 11);

		// a saved game of hero 2 owning tribes 2 and 1, both computer heroes out
		game.charTypes[0] = 2;
		game.totalScore = 1234;
		game.playerTribes[0] = 2;
		game.playerTribes[1] = 1;
		game.tribeCounts[0] = 2;
		game.sideEliminated[1] = true;
		game.sideEliminated[2] = true;
		game.saveGame();
		game.charTypes[0] = 0;
		game.totalScore = 0;
		game.tribeCounts[0] = 0;

		player.press(-5, "records", () -> game.state == 7 && game.finished);
		assertTrue("record found", game.recordLoaded);
		assertEquals(2, game.charTypes[0]);
		assertEquals(1234, game.totalScore);
		player.press(-5, "tribe map", () -> game.state == 4 && game.subScreen == 51 && game.gamePhase == 0 && game.finished);
		assertEquals(2, game.tribeCounts[0]);
		assertEquals(2, game.playerTribes[0]);
		assertEquals(1, game.playerTribes[1]);
		assertEquals(0, game.gaugeExtra);
	}

	@Test
	public void saveAndLoadRoundTripThroughTheRecordStore() throws Exception {
		start();
		byte[] charTypes = {1, 2, 0};
		System.arraycopy(charTypes, 0, game.charTypes, 0, 3);
		game.totalScore = 70000;
		game.jadeStones = 1;
		game.goldStones = 2;
		game.silverStones = 3;
		game.exploreCards = 4;
		game.treasureMaps = 5;
		game.guideStones = 6;
		game.tribeCounts[0] = 2;
		game.playerTribes[0] = 0;
		game.playerTribes[1] = 4;
		game.tribeCounts[1] = 1;
		game.side1Tribes[0] = 8;
		game.tribeCounts[2] = 3;
		game.side2Tribes[0] = 12;
		game.side2Tribes[1] = 11;
		game.side2Tribes[2] = 13;
		game.turnSide = 1;
		game.sideEliminated[1] = false;
		game.sideEliminated[2] = true;
		game.battleCount = 7;
		game.saveGame();

		java.util.Arrays.fill(game.charTypes, (byte) 0);
		java.util.Arrays.fill(game.tribeCounts, (byte) 0);
		java.util.Arrays.fill(game.playerTribes, (byte) 0);
		java.util.Arrays.fill(game.side1Tribes, (byte) 0);
		java.util.Arrays.fill(game.side2Tribes, (byte) 0);
		game.totalScore = game.jadeStones = game.goldStones = game.silverStones = game.exploreCards = game.treasureMaps = game.guideStones = 0;
		game.turnSide = game.battleCount = 0;
		game.sideEliminated[2] = true;
		game.sideEliminated[1] = true;

		assertTrue(game.loadGame());
		assertArrayEquals(charTypes, game.charTypes);
		assertEquals(70000, game.totalScore);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6},
				new byte[] {game.jadeStones, game.goldStones, game.silverStones, game.exploreCards, game.treasureMaps, game.guideStones});
		assertArrayEquals(new byte[] {2, 1, 3}, game.tribeCounts);
		assertArrayEquals(new byte[] {0, 4}, java.util.Arrays.copyOf(game.playerTribes, 2));
		assertEquals(8, game.side1Tribes[0]);
		assertArrayEquals(new byte[] {12, 11, 13}, java.util.Arrays.copyOf(game.side2Tribes, 3));
		assertEquals(1, game.turnSide);
		assertFalse(game.sideEliminated[1]);
		assertTrue(game.sideEliminated[2]);
		assertEquals(7, game.battleCount);
	}
}
