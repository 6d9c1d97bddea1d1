/*
 * After one second, writes a fixed byte sequence to the Bluetooth controller, but only if its
 * pendingStatusQuery flag is still set at that point.
 */
package com.bbpos.device;

final class StatusQueryRetryRunnable implements Runnable {
    private BluetoothController reader;

    StatusQueryRetryRunnable(BluetoothController bluetoothController) {
        reader = bluetoothController;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
        if (reader.pendingStatusQuery) {
            reader.write(HexUtil.toBytes("5507003F0000000101B8"));
        }
    }
}
