package com.bbpos.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Takes the caller's Bluetooth link objects and starts the matching mode; the device core
 * connects them.
 */
final class BluetoothConnector
{
	private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final DeviceController controller;
	private BluetoothSocket socket;
	private BluetoothGattCallback gattCallback;

	BluetoothConnector(Context context, DeviceController controller)
	{
		this.controller = controller;
	}

	/** Without a socket, one is made for the serial port profile of the device. */
	void connect(BluetoothDevice device, BluetoothSocket socket)
	{
		try
		{
			this.socket = socket != null ? socket : device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
		}
		catch (IOException | RuntimeException e)
		{
			controller.postError(ErrorCode.FAIL_TO_START_BTV2);
			return;
		}
		controller.setBluetoothSocket(this.socket);
	}

	void connectLe(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothGattCallback callback,
			Object extra)
	{
		gattCallback = callback;
		controller.connectBluetoothLe(gatt, characteristic, callback, extra);
	}

	void stopLe()
	{
		gattCallback = null;
	}

	/**
	 * Ends the classic link: a socket that no core has taken yet is closed here; a core closes its
	 * own when the mode is left.
	 */
	void stopClassic()
	{
		try
		{
			if (socket != null && DeviceController.bbposDevice == null)
				socket.close();
		}
		catch (IOException ignored)
		{
		}
		socket = null;
	}

	BluetoothGattCallback getGattCallback()
	{
		return gattCallback;
	}
}
