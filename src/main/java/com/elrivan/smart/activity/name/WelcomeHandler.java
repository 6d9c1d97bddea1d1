/*
 * Handles every message, whatever its what value, by calling openFirstScreen on the held
 * WelcomeActivity, which starts the next screen.
 */
package com.elrivan.smart.activity.name;

import android.os.Handler;
import android.os.Message;

final class WelcomeHandler extends Handler {
	
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    final public void handleMessage(Message message) {
        this.activity.openFirstScreen();
    }
}
