package com.elrivan.smart.activity;

import android.view.View;
import android.view.animation.Animation;

final class MyAccountAnimationListener implements Animation.AnimationListener {
    final MyAccountActivity activity;

    MyAccountAnimationListener(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Once the animation ends the layout takes no space at all, not just hidden.
        this.activity.accountLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
