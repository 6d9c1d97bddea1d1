/*
 * Sets the music stream to its maximum less a given reduction after a 50 ms pause, so it can run
 * on a handler or a separate thread.
 */
package com.bbpos.device;

import android.media.AudioManager;

final class VolumeRunnable implements Runnable {
    private final AudioManager audioManager;
    private final int volumeDelta;

    VolumeRunnable(AudioManager audioManager, int volumeDelta) {
        this.audioManager = audioManager;
        this.volumeDelta = volumeDelta;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A reduction equal to the maximum sets the volume to 0.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - volumeDelta, 0);
    }
}
