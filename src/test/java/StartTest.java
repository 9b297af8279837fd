/*
 * Launches the game through Player, follows its state through 1 and 2, then checks that key -5
 * reaches state 3.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	private Player player;

	@After
	public void stop() throws Exception {
		// Null when Player.start threw, so stop is skipped.
		if (player != null) {
			player.stop();
		}
	}

	@Test
	public void startRunsSplashLogoAndIntroThenAKeyOpensTheMainMenu() throws Exception {
		player = Player.start();
		GameCanvas game = player.game;
		player.waitFor("logo", () -> game.state == 1);
		player.waitFor("intro", () -> game.state == 2 && game.finished);
		// In the Sound stub, 0 is SOUND_PLAYING.
		assertTrue("intro sound plays", game.soundManager.introSound.getState() == 0);
		player.press(-5, "main menu", () -> game.state == 3);
		assertEquals(0, game.mainMenuCursor);
	}
}
