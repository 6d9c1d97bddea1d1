package com.bbpos.controller;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.bbpos.device.BbposDeviceCore;

/**
 * The GATT callback to connect a reader with before connectBluetoothLeSecure: what the reader
 * notifies goes to the device core, and each finished write lets the next one go.
 */
public class BluetoothGattCallback extends android.bluetooth.BluetoothGattCallback
{
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		BbposDeviceCore core = DeviceController.bbposDevice;
		if (core != null)
			core.onLeData(characteristic.getValue());
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		BbposDeviceCore.onLeWritten();
	}
}
