import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: plays the game on MicroEmulator's headless device as a player does. The emulator
 * creates TStone and runs startApp, where the trial check refuses the canvas; the game is then
 * started behind the check with startCanvas().
 */
public final class Player {

	private static boolean emulatorStarted = false;

	public final TStone midlet;
	public final GameCanvas game;

	private Player(TStone midlet) {
		this.midlet = midlet;
		this.game = midlet.canvas;
	}

	/** Starts a fresh TStone and its canvas, as far as the main menu (state 3). */
	public static Player toMainMenu() throws Exception {
		Player p = start();
		p.waitFor("intro", () -> p.game.state == 2 && p.game.finished);
		p.press(-5);
		p.waitFor("main menu", () -> p.game.state == 3 && p.game.finished);
		return p;
	}

	/**
	 * From the main menu: key 1 opens the start menu, then a new game with the hero the given
	 * number of right presses along, through the story to the tribe map (state 4, subScreen 51).
	 */
	public void newGame(int rightPresses) throws Exception {
		press(49, "start menu", () -> game.state == 11 && game.finished);
		press(-5, "hero choice", () -> game.state == 18 && game.newGameStep == 0 && game.finished);
		for (int i = 0; i < rightPresses; i++) {
			press(-4);
		}
		press(-5, "story", () -> game.newGameStep == 1 && game.finished);
		press(-5, "tribe map", () -> game.state == 4 && game.subScreen == 51 && game.gamePhase == 0 && game.finished);
	}

	/** Starts a fresh TStone and shows its canvas. */
	public static synchronized Player start() throws Exception {
		if (!emulatorStarted) {
			Headless.main(new String[] {"--appclassloader", "system", "TStone"});
			emulatorStarted = true;
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		TStone midlet = (TStone) MIDletBridge.getCurrentMIDlet();
		midlet.startCanvas();
		return new Player(midlet);
	}

	/** A key press through the emulator's display, as the device delivers it. */
	public void press(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(30);
	}

	/** Presses the key, then waits until the condition holds. */
	public void press(int keyCode, String what, Condition condition) throws Exception {
		press(keyCode);
		waitFor(what, condition);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + game.state
						+ ", timer " + game.subScreen + ", gamePhase " + game.gamePhase + ", nextState "
						+ game.throwPhase + ")");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the game loop draw the given number of frames. */
	public void frames(int count) throws InterruptedException {
		Thread.sleep(count * 110L);
	}

	/** Ends the game loop, as the main menu's exit does. */
	public void stop() throws Exception {
		game.running = false;
		game.thread.join(5000);
	}
}
