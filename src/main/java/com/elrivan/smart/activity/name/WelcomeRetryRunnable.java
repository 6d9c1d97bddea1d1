/*
 * Posted after 1 second when no network is found; sends message 1 so openFirstScreen runs.
 */
package com.elrivan.smart.activity.name;

final class WelcomeRetryRunnable implements Runnable {
	
    final WelcomeActivity activity;

    WelcomeRetryRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void run() {
        this.activity.handler.sendEmptyMessage(1);
    }
}
