/*
 * Loads short tone clips from resources into Nokia Sound objects and plays them one at a time. The
 * intro clip is kept apart from five effect slots. The matching load method must run before a play
 * method, because playing reads the fields directly.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

public final class SoundManager {

	public Sound introSound = null;
	public Sound[] effects = new Sound[5];
	public int currentEffect = -1;
	
	public SoundManager() {
	}
	
	public final void loadIntroSound() {
		introSound = loadSound("/sound/snd_intro.ott");
	}
	
	public final void playIntro() {
		introSound.play(1);
	}
	
	public final void loadEffects() {
		effects[0] = loadSound("/sound/snd_bound1.ott");
		effects[1] = loadSound("/sound/snd_combo.ott");
		effects[2] = loadSound("/sound/snd_roundClear.ott");
		effects[3] = loadSound("/sound/snd_waterF.ott");
		effects[4] = loadSound("/sound/snd_waterS.ott");
	}
	
	public final void playEffect(int effect) {
		try {
			// -1 means no effect has played yet; exceptions while checking or stopping the
			// previous effect are swallowed so the new one still starts.
			if (currentEffect != -1) {
				if (effects[currentEffect].getState() == Sound.SOUND_PLAYING) {
					effects[currentEffect].stop();
				}
			}
		} catch (Exception e) {
		}
		
		currentEffect = effect;
		switch (effect) {
			case 0:
				effects[0].setGain(255);
				effects[0].play(1);
				break;
			case 1:
				effects[1].play(1);
				break;
			case 2:
				effects[2].play(1);
				break;
			case 3:
				effects[3].setGain(255);
				effects[3].play(1);
				break;
			case 4:
				effects[4].play(1);
				break;
		}
	}
	
	private Sound loadSound(String fileName) {
		Sound sound = null;
		InputStream stream;
	    // Sound receives this whole buffer, so a clip is limited to its first 150 bytes.
	    byte[] buffer=new byte[150];
		try {
			stream = this.getClass().getResourceAsStream(fileName);
			stream.read(buffer);
			stream.close();
			sound = new Sound(buffer, Sound.FORMAT_TONE);
		} catch (IOException e) {
		}
		return sound;
	}
}
