package com.elrivan.smart.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * An audio-jack reader is driven through the headphone output, so it needs the media volume at
 * its maximum: start() turns it up, stop() puts the user's volume back.
 */
public final class AudioEffectChecking {
	private final AudioManager audioManager;
	private int savedVolume = -1;

	public AudioEffectChecking(Activity activity) {
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start() {
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	public void stop() {
		if (savedVolume >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			savedVolume = -1;
		}
	}
}
