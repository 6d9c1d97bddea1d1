package com.bbpos.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * The device layer's public face: a core that talks to one reader over classic Bluetooth,
 * Bluetooth LE or serial streams and reports to a DeviceListener on the main thread.
 */
public abstract class BbposDeviceCore {
    public static BbposDeviceCore create(Context context, DeviceListener listener) {
        DeviceCore.listener = listener;
        return new SimpleDeviceController();
    }

    /** The link objects the next connectClassic or connectLe uses. */
    public static void useLink(BluetoothSocket socket, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        DeviceCore.socket = socket;
        DeviceCore.gatt = gatt;
        DeviceCore.characteristic = characteristic;
    }

    /** A Bluetooth LE write has finished: the next may go. */
    public static void onLeWritten() {
        synchronized (BluetoothController.writeLock) {
            BluetoothController.writeLock.notifyAll();
        }
    }

    public abstract void onLeData(byte[] data);

    public abstract void connectClassic();

    public abstract void connectLe(BluetoothGattCallback callback);

    public abstract void connectSerial(InputStream in, OutputStream out);

    public abstract ConnectionType getConnectionType();

    public abstract void disconnectBluetooth2();

    public abstract void disconnectBluetoothLe();

    public abstract void disconnectSerial();

    public abstract void startCheckCard(Hashtable parameters);

    public abstract void sendTlv(String tlv);

    public abstract boolean startTransaction(String amount, String cashbackAmount, String currencyCode,
            TransactionType transactionType, CurrencyCharacter[] currencyCharacters);

    public abstract void sendPinData(String pin);

    public abstract void startEmv(Hashtable parameters);

    public abstract void sendMessage(String message);
}
