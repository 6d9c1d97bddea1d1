package com.bbpos.device;

final class CommandSendThread extends Thread {
    private BluetoothController device;

    private CommandSendThread(BluetoothController bluetoothController) {
        device = bluetoothController;
    }

    CommandSendThread(BluetoothController bluetoothController, byte ignored) {
        this(bluetoothController);
    }

    @Override
    public final void run() {
        while (device.running) {
            // Waits on pendingLock while the queue is empty or a reply is outstanding: awaitingAck
            // in legacy mode, pendingCommand otherwise. This keeps one command in flight.
            // Producers must notify pendingLock; the check is made under it, so no notify is missed.
            synchronized (device.pendingLock) {
                while ((device.pendingPackets.size() <= 0 || (device.legacyProtocol && device.awaitingAck) || (!device.legacyProtocol && device.pendingCommand != null)) && device.running) {
                    try {
                        device.pendingLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (device.running) {
                Packet pendingPacket;
                synchronized (device.pendingPackets) {
                    pendingPacket = (Packet) device.pendingPackets.remove(0);
                }
                BluetoothController.sendPacket(device, pendingPacket);
            }
        }
    }
}
