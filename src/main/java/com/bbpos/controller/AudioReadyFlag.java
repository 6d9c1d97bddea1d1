package com.bbpos.controller;

import com.bbpos.audio.AudioDevice;

/**
 * Callback of one audio device: ready is polled by sendBytesAndWait, and the reader's answers go
 * to the mode manager.
 */
final class AudioReadyFlag implements AudioDevice.Callback
{
	private final DeviceController controller;
	volatile boolean ready;

	AudioReadyFlag(DeviceController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onReady()
	{
		ready = true;
	}

	@Override
	public void onData(byte[] data)
	{
		controller.modeManager.onAudioData(data);
	}
}
