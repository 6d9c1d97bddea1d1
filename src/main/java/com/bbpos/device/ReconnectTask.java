/*
 * Drops and re-establishes the reader's link off the read thread, disconnecting first and then
 * reconnecting.
 */
package com.bbpos.device;

final class ReconnectTask implements Runnable {
    private ReadThread receiver;

    ReconnectTask(ReadThread readThread) {
        receiver = readThread;
    }

    @Override
    public final void run() {
        receiver.device.disconnectDevice();
        receiver.device.reconnectDevice();
    }
}
