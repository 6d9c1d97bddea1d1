/*
 * Turns queued messages into banner page changes, so setCurrentItem runs on the handler's looper
 * thread whichever thread sends the message.
 */
package com.elrivan.smart.activity;

import android.os.Handler;
import android.os.Message;

final class BmHomeHandler extends Handler {
    final BmHomeActivity activity;

    BmHomeHandler(BmHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // msg.what carries the banner page index
        this.activity.bannerPager.setCurrentItem(msg.what);
        super.handleMessage(msg);
    }
}
