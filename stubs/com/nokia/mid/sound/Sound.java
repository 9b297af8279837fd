package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player (a device): it keeps its playing state and plays
 * nothing.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
		// Stays playing until stop; devices end finite loops themselves.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}

	public void setGain(int gain) {
	}
}
