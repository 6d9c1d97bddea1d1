/*
 * Resends the Bluetooth controller's pending command after clearing its pending state, counting
 * each attempt in retryCount; once four retries are used it reports failure and calls giveUp.
 */
package com.bbpos.device;

final class RetryRunnable implements Runnable {
    private BluetoothController reader;

    RetryRunnable(BluetoothController bluetoothController) {
        reader = bluetoothController;
    }

    @Override
    public final void run() {
        reader.clearPending();
        // Values 0 to 3 allow a resend, so the fifth run in a row fails.
        if (reader.retryCount < 4) {
            reader.retryCount++;
            if (reader.pendingCommand != null) {
                BluetoothController.sendPacket(reader, reader.pendingCommand);
            }
            return;
        }
        if (reader.pendingCommand.getCode() == Command.MESSAGE) {
            DeviceCore.notifyBooleanStatus(false);
        } else {
            DeviceCore.notifyError(ErrorCode.TIMEOUT);
        }
        reader.giveUp();
    }
}
