package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas (a device class no registry serves): a MIDP
 * 2.0 Canvas that switches itself into full-screen mode, so the whole screen is drawn and the soft
 * keys reach keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		// addCommand still works here, unlike Nokia's class, which throws.
		setFullScreenMode(true);
	}
}
