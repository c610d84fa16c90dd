/*
 * Wraps one javax.sound Clip that the constructor loads fully from the given stream. start plays
 * it once and closes it when it stops, continuousStart loops it from the first frame, and
 * continuousStop ends the loop and closes it. A null clip marks a failed load and makes every
 * method do nothing.
 */
package info.brilezo.cate.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays one wav sound through javax.sound, once or over and over. Without a sound device nothing
 * plays and the failure is only printed.
 */
public class MusicPlay {

	private Clip clip;

	public MusicPlay(InputStream inputStream) {
		// Buffering gives AudioSystem the mark/reset support it needs to probe the format; the try
		// also closes the caller's stream once the clip holds the data.
		try (InputStream in = new BufferedInputStream(inputStream)) {
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(in));
		} catch (IOException | UnsupportedAudioFileException | LineUnavailableException | IllegalArgumentException e) {
			e.printStackTrace();
			clip = null;
		}
	}

	/** 播放一次 */
	public void start() {
		if (clip != null) {
			// Closing on STOP releases the audio line as soon as the single play ends; nothing
			// here reopens the clip afterwards.
			clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP) {
					clip.close();
				}
			});
			clip.start();
		}
	}

	/** 循环播放 */
	public void continuousStart() {
		if (clip != null) {
			// Rewinding first makes the loop begin at the start even if the clip was played or
			// stopped part way.
			clip.setFramePosition(0);
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		}
	}

	/** 停止循环播放 */
	public void continuousStop() {
		if (clip != null) {
			clip.stop();
			clip.close();
		}
	}

	public boolean isStillPlaying() {
		return clip != null && clip.isRunning();
	}
}
