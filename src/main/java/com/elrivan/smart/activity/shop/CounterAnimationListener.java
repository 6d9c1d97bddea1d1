/*
 * Tracks an animation on the mall screen. The animated view is shown when the animation starts and
 * hidden when it ends, and only at the end does the activity's orderCount go up by one and appear
 * in orderAmountText.
 */
package com.elrivan.smart.activity.shop;

import android.view.View;
import android.view.animation.Animation;

final class CounterAnimationListener implements Animation.AnimationListener {

    private final View view;
    final MainMallActivity activity;

    CounterAnimationListener(MainMallActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public final void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
        activity.orderCount = 1 + activity.orderCount;
        activity.orderAmountText.setVisibility(View.VISIBLE);
        activity.orderAmountText.setText(String.valueOf(activity.orderCount));
    }

    public final void onAnimationRepeat(Animation animation) {

    }

    public final void onAnimationStart(Animation animation) {
        this.view.setVisibility(View.VISIBLE);
    }
}
