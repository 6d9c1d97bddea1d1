/*
 * Delivers one device status to the controller's listener; postDeviceStatus queues it, so
 * onDeviceStatus runs on the handler's thread.
 */
package com.bbpos.controller;

final class ResultCallbackTask implements Runnable
{
	private DeviceController controller;
	private final DeviceStatus result;

	ResultCallbackTask(DeviceController controller, DeviceStatus result)
	{
		this.controller = controller;
		this.result = result;
	}

	@Override
	public final void run()
	{
		this.controller.listener.onDeviceStatus(this.result);
	}
}
