/*
 * Runs on the controller's handler to create the shared device core for the current Bluetooth mode
 * and begin connecting; waitForDevice polls until bbposDevice is set. Classic mode connects right
 * away, and in any other mode nothing is created.
 */
package com.bbpos.controller;

import com.bbpos.device.BbposDeviceCore;

final class StartBluetoothTask implements Runnable
{
	private DeviceController controller;

	StartBluetoothTask(DeviceController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		if (this.controller.getCurrentMode() == DeviceMode.BLUETOOTH_2)
		{
			DeviceController.bbposDevice =
					BbposDeviceCore.create(this.controller.context, new BluetoothDeviceCallback(this.controller));
			DeviceController.bbposDevice.connectClassic();
		}
		else if (this.controller.getCurrentMode() == DeviceMode.BLUETOOTH_4)
		{
			DeviceController.bbposDevice =
					BbposDeviceCore.create(this.controller.context, new BluetoothDeviceCallback(this.controller));
			BluetoothGattCallback bluetoothCallback = this.controller.bluetoothConnector.getGattCallback();
			// The LE device is created even without a GATT callback but is only told to connect
			// when the connector has one.
			if (bluetoothCallback != null)
				DeviceController.bbposDevice.connectLe(bluetoothCallback);
		}
	}
}
