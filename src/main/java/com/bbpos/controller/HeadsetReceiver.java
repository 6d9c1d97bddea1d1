package com.bbpos.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the headset plug. A headset counts as plugged only with a microphone. Before
 * checkHeadsetState() has run the change is only recorded; after it, a plug resets the connection
 * and an unplug stops the audio connection.
 */
final class HeadsetReceiver extends BroadcastReceiver
{
	private final DeviceController controller;
	boolean headsetChanged;
	boolean headsetPlugged;

	HeadsetReceiver(DeviceController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		headsetPlugged = intent.getIntExtra("state", 0) != 0 && intent.getIntExtra("microphone", 0) != 0;
		headsetChanged = true;
		if (controller.initialized)
		{
			if (headsetPlugged)
				controller.resetConnection();
			else
				controller.stopAudioConnection();
		}
	}
}
