/*
 * Reacts to headset plug broadcasts by switching DeviceCore's headset audio on or off and setting
 * the music stream volume to suit the reader. A plug counts only when both the state and
 * microphone extras are nonzero. On plug, the volume goes to the stream maximum less a per-model
 * reduction; on unplug it goes to 0. Depending on the model, the volume is set through the main
 * handler, on a new thread, or directly after a 50 ms pause.
 */
package com.bbpos.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

public final class HeadsetPlugReceiver extends BroadcastReceiver {
    /**
     * Last plug state seen; false until the first broadcast arrives.
     */
    boolean headsetPlugged;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            // A headset without a microphone is treated the same as an unplugged one.
            if (state == 0 || microphone == 0) {
                headsetPlugged = false;
            } else {
                headsetPlugged = true;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (headsetPlugged) {
                DeviceCore.enableHeadsetAudio();
                // The reduction comes from the first matching branch, so a model listed earlier
                // wins over the later manufacturer-wide rule; unlisted devices keep 0 and get full
                // volume.
                int volumeDelta = 0;
                if (Build.MODEL.equalsIgnoreCase("HTC One")) {
                    volumeDelta = 4;
                } else if (Build.MODEL.equalsIgnoreCase("HYUNDAI H6")) {
                    volumeDelta = 3;
                } else if (Build.MODEL.equalsIgnoreCase("milestone") || Build.MODEL.equalsIgnoreCase("mb860") || Build.MODEL.equalsIgnoreCase("DROID RAZR") || Build.MODEL.equalsIgnoreCase("droid2") || Build.MODEL.equalsIgnoreCase("GT-P3100") || Build.MODEL.equalsIgnoreCase("GT-P3110") || Build.MODEL.equalsIgnoreCase("GT-P3113") || Build.MODEL.equalsIgnoreCase("GT-I8250") || Build.MODEL.equalsIgnoreCase("GT-S5570I") || Build.MODEL.equalsIgnoreCase("ME525+")) {
                    volumeDelta = 2;
                } else if (Build.MANUFACTURER.equalsIgnoreCase("motorola") || Build.MODEL.equalsIgnoreCase("Galaxy Nexus") || Build.MODEL.equalsIgnoreCase("GT-P7510") || Build.MODEL.equalsIgnoreCase("U9500") || Build.MODEL.equalsIgnoreCase("T9200") || Build.MODEL.equalsIgnoreCase("MT870") || Build.MODEL.equalsIgnoreCase("GT-I9300") || Build.MODEL.equalsIgnoreCase("GT-I9500") || Build.MODEL.equalsIgnoreCase("GT-I9505") || Build.MODEL.equalsIgnoreCase("GT-S7568") || Build.MODEL.equalsIgnoreCase("ZTE N881E") || Build.MODEL.equalsIgnoreCase("XT1058") || Build.MODEL.equalsIgnoreCase("HTC One_M8")) {
                    volumeDelta = 1;
                }
                if (Build.MODEL.equalsIgnoreCase("GT-I8250")) {
                    DeviceCore.mainHandler.post(new VolumeRunnable(audioManager, volumeDelta));
                } else if (Build.MODEL.equalsIgnoreCase("SPH-D600") || Build.MODEL.equalsIgnoreCase("SPH-M830") || Build.MODEL.equalsIgnoreCase("SPH-M950")) {
                    new Thread(new VolumeRunnable(audioManager, volumeDelta)).start();
                } else {
                    // This pause runs on the thread delivering the broadcast, before the volume is
                    // set.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Example: a maximum of 15 and a reduction of 2 give volume 13; flags 0 change
                    // it without showing any volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - volumeDelta, 0);
                }
            } else {
                DeviceCore.disableHeadsetAudio();
                if (Build.MODEL.equalsIgnoreCase("SPH-D600") || Build.MODEL.equalsIgnoreCase("SPH-M830") || Build.MODEL.equalsIgnoreCase("SPH-M950")) {
                    // Passing the stream maximum as the reduction makes VolumeRunnable set 0 after
                    // its 50 ms pause, matching the direct path below.
                    new Thread(new VolumeRunnable(audioManager, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))).start();
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            }
        }
    }
}
