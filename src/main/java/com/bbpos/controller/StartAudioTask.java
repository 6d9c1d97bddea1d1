/*
 * Runs on the controller's handler to create the shared audio device with the caller's ready flag,
 * hand it the data and start it. sendBytesAndWait polls until audioDevice is set and the flag is
 * ready. A non-empty extra parameter is applied after start.
 */
package com.bbpos.controller;

import com.bbpos.audio.AudioDevice;

final class StartAudioTask implements Runnable
{
	private DeviceController controller;
	private final AudioReadyFlag callback;
	private final byte[] data;

	StartAudioTask(DeviceController controller, AudioReadyFlag callback, byte[] data)
	{
		this.controller = controller;
		this.callback = callback;
		this.data = data;
	}

	@Override
	public final void run()
	{
		if (SdkConfig.debugLog)
		{
			// busy is set only under debug logging, just before the debug dump.
			DeviceController.busy = true;
			SdkConfig.printDebugInfo();
		}
		DeviceController.audioDevice = AudioDevice.create(this.controller.context, this.callback);
		DeviceController.audioDevice.send(this.data);
		DeviceController.audioDevice.start();
		if (!SdkConfig.extraParam.equals(""))
			DeviceController.audioDevice.setExtra(SdkConfig.extraParam);
	}
}
