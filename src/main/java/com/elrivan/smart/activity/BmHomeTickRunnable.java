/*
 * Drives banner auto-scrolling with an endless loop. Whenever autoScrolling is set, it sends
 * bannerIndex to bannerHandler and then has the activity advance the index.
 */
package com.elrivan.smart.activity;

final class BmHomeTickRunnable implements Runnable {
    final BmHomeActivity activity;

    BmHomeTickRunnable(BmHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Keeps posting the current banner index while auto-scrolling is on
        while (true) {
            if (this.activity.autoScrolling) {
                this.activity.bannerHandler.sendEmptyMessage(this.activity.bannerIndex.get());
                // Advancing after sending means the page requested is the index held before this
                // step.
                BmHomeActivity.advanceBanner(this.activity);
            }
        }
    }
}
