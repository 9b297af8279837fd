/*
 * MIDlet entry point that builds the display and the game canvas in its constructor and shows the
 * canvas on start, after a launch-count trial check.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TStone extends MIDlet{
	public Display display;
	public GameCanvas canvas;

	public boolean isPaused;
	
	private static boolean trialStarted = false;
	
	public TStone(){
		display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
	}
	
	public final void destroyApp(boolean b) throws MIDletStateChangeException{
	}

	public final void pauseApp(){
	}

	protected void startApp() throws MIDletStateChangeException{
		// The static flag makes the check run once per process; when expirationOnLaunches returns
		// true, startApp returns without showing the canvas or setting the flag, so the check
		// repeats on the next start.
		if (!trialStarted) {
			if (TrialOnLaunches.expirationOnLaunches(this)) {
				return;
			}
			trialStarted = true;
			TrialOnLaunches.setIsCheckedExpiration();
		}
		startCanvas();
	}
	
	public final void exitApp(){
		notifyDestroyed();
	}
	
	public final void startCanvas(){
		display.setCurrent(canvas);
	}
}
