package com.bbpos.controller;

import android.util.Log;

/**
 * Settings shared by every controller: the most recently built one, debug logging and the extra
 * setting handed to the audio device.
 */
final class SdkConfig
{
	static DeviceController controller;
	static boolean debugLog = false;
	/** Applied to each audio device after start() when not empty; startAudio's "extra" sets it. */
	static String extraParam = "";

	static void printDebugInfo()
	{
		DeviceController c = controller;
		Log.d("BBDeviceController", "mode=" + (c == null ? null : c.modeManager.getMode()) + " busy="
				+ DeviceController.busy + " level=" + DeviceController.level + " running=" + ModeManager.running
				+ " pending=" + ModeManager.pending);
	}
}
