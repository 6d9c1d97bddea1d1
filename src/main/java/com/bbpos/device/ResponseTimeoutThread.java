/*
 * Waits out the response window for one command sent on the audio link and, unless cancelled
 * first, resends it or reports failure through the owning CommandQueue.
 */
package com.bbpos.device;

final class ResponseTimeoutThread extends Thread {
    private CommandQueue sender;
    /**
     * Set by the queue when its pending command is cleared or a new dispatch replaces this timer;
     * checked once after the sleep.
     */
    boolean cancelled = false;
    private Command command;

    ResponseTimeoutThread(CommandQueue sender, Command command) {
        this.sender = sender;
        this.command = command;
    }

    @Override
    public final void run() {
        long timeout = 1000;
        // Commands with more than 200 data bytes get 1500 ms instead of 1000.
        if (command.getData() != null && command.getData().length > 200) {
            timeout = 1500;
        }
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!cancelled) {
            // After four resends the failure is reported by command: MESSAGE gives a false boolean
            // status, code 92 turns response mode off, and any other gives CRC_ERROR if a PIN is
            // required, else TIMEOUT.
            if (sender.retryCount >= 4) {
                if (sender.currentCommand.getCode() == Command.MESSAGE) {
                    DeviceCore.notifyBooleanStatus(false);
                } else if (sender.currentCommand.getCode() == 92) {
                    DeviceCore.setResponseMode(false);
                } else if (DeviceCore.pinRequired) {
                    DeviceCore.notifyError(ErrorCode.CRC_ERROR);
                } else {
                    DeviceCore.notifyError(ErrorCode.TIMEOUT);
                }
                sender.cancelPending();
                return;
            }
            sender.retryCount++;
            sender.dispatchCommand(command);
        }
    }
}
