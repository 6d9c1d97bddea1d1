/*
 * Gives the Bluetooth controller's pending command one second to be answered. If it is still
 * pending and this watchdog was not cancelled, it is resent while retryCount is under 4; otherwise
 * failure is reported and giveUp is called.
 */
package com.bbpos.device;

final class ResponseWatchdogThread extends Thread {
    private BluetoothController device;
    boolean cancelled = false;

    ResponseWatchdogThread(BluetoothController bluetoothController) {
        device = bluetoothController;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (Exception ignored) {
        }
        if (!cancelled && device.pendingCommand != null) {
            if (device.retryCount < 4 && device.pendingCommand != null) {
                device.retryCount++;
                BluetoothController.sendPacket(device, device.pendingCommand);
            } else if (device.pendingCommand != null) {
                // A MESSAGE command fails with a false boolean status; any other with TIMEOUT.
                if (device.pendingCommand.getCode() == Command.MESSAGE) {
                    DeviceCore.notifyBooleanStatus(false);
                } else {
                    DeviceCore.notifyError(ErrorCode.TIMEOUT);
                }
                device.giveUp();
            }
        }
    }
}
