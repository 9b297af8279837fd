package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing library's trial on launches (a billing service, not rebuilt). It answers
 * as for a copy that was not paid for and whose trial is over: expirationOnLaunches is always true.
 */
public final class TrialOnLaunches {

	private TrialOnLaunches() {
	}

	public static boolean expirationOnLaunches(MIDlet midlet) {
		return true;
	}

	public static void setIsCheckedExpiration() {
	}
}
