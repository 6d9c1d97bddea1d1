/*
 * Drains a queue of byte arrays into a Bluetooth LE GATT characteristic, one array at a time, on
 * API level 18 and above; on older levels run returns at once. It sleeps on the shared writeLock
 * while the queue is empty. Each array is either written whole, after which the thread waits on
 * writeLock again, or split into writes of at most 18 bytes.
 */
package com.bbpos.device;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

final class WriteThread extends Thread {
    private BluetoothController device;
    /**
     * Pending arrays, oldest first; add and remove only while holding writeLock.
     */
    List writeQueue;

    private WriteThread(BluetoothController bluetoothController) {
        writeQueue = new ArrayList();
        device = bluetoothController;
    }

    WriteThread(BluetoothController bluetoothController, byte ignored) {
        this(bluetoothController);
    }

    @Override
    public final void run() {
        // GATT writes need API level 18, so below that nothing is ever sent.
        if (Build.VERSION.SDK_INT >= 18) {
            while (device.running) {
                // Sleeps on writeLock until data is queued or running is cleared. Anything that
                // queues data or stops the thread must notify writeLock. The queue is only touched
                // under writeLock, so no notify is missed.
                synchronized (BluetoothController.writeLock) {
                    while (writeQueue.size() <= 0 && device.running) {
                        try {
                            BluetoothController.writeLock.wait();
                        } catch (InterruptedException ignored) {}
                    }
                }
                if (device.running) {
                    byte[] bytes;
                    synchronized (BluetoothController.writeLock) {
                        bytes = (byte[]) writeQueue.remove(0);
                    }
                    if (device.writeWhole) {
                        device.characteristic.setValue(bytes);
                        device.gatt.writeCharacteristic(device.characteristic);
                        synchronized (BluetoothController.writeLock) {
                            try {
                                // After a whole write the thread blocks until writeLock is
                                // notified, so the next array waits for that signal.
                                BluetoothController.writeLock.wait();
                            } catch (InterruptedException ignored) {}
                        }
                    } else {
                        // Write in chunks of at most 18 bytes
                        int i = 0;
                        while (i < bytes.length) {
                            // Example: a 40-byte array goes out as 18, 18 and 4 bytes, with a 2 ms
                            // pause after each write.
                            int size = Math.min(18, bytes.length - i);
                            byte[] chunk = new byte[size];
                            System.arraycopy(bytes, i, chunk, 0, size);
                            device.characteristic.setValue(chunk);
                            device.gatt.writeCharacteristic(device.characteristic);
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException ignored) {}
                            i += 18;
                        }
                    }
                }
            }
        }
    }
}
