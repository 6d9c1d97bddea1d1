/*
 * Carries an array of command strings into a Runnable; run reads the current DeviceCore listener
 * and these commands.
 */
package com.bbpos.device;

final class CommandRunnable implements Runnable {
    private final String[] commands;

    CommandRunnable(String[] commands) {
        this.commands = commands;
    }

    @Override
    public final void run() {
        final DeviceListener deviceListener = DeviceCore.listener;
        final String[] commands = this.commands;
    }
}
