/*
 * Opens a Bluetooth socket on its own thread so the blocking connect does not stall the caller,
 * then reports the outcome through the controller and DeviceCore. Both the failure path and the
 * success path call finishConnecting under connectLock, so the connecting phase is closed out
 * either way. Only a controller that is still CONNECTED afterwards starts communication.
 */
package com.bbpos.device;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class BluetoothConnectThread extends Thread {
    private BluetoothController device;
    private final BluetoothSocket socket;

    BluetoothConnectThread(BluetoothController device, BluetoothSocket socket) {
        this.device = device;
        this.socket = socket;
    }

    @Override
    public final void run() {
        // Discovery is cancelled first because an ongoing scan slows or disrupts a socket connect
        // on Android.
        if (device.adapter.isDiscovering()) {
            device.adapter.cancelDiscovery();
        }
        try {
            socket.connect();
        } catch(Exception ex) {
            DeviceCore.setConnectionType(ConnectionType.NONE);
            device.closeConnection();
            BluetoothController.handleConnectFailure(device);
            DeviceCore.notifyError(ErrorCode.FAIL_TO_START_BTV2);
            synchronized (BluetoothController.connectLock) {
                BluetoothController.finishConnecting(device);
            }
            return;
        }
        synchronized (BluetoothController.connectLock) {
            BluetoothController.finishConnecting(device);
        }
        // If the state changed while connecting, the socket is closed instead of used.
        if (device.connectionState == BluetoothController.CONNECTED) {
            device.startCommunication();
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {}
    }
}
