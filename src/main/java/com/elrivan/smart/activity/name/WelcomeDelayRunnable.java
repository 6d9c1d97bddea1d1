/*
 * Sends empty message 1 to WelcomeActivity's handler, which opens the guide or login screen.
 */
package com.elrivan.smart.activity.name;

final class WelcomeDelayRunnable implements Runnable {
	
    final WelcomeActivity activity;

    WelcomeDelayRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        this.activity.handler.sendEmptyMessage(1);
    }
}
