/*
 * Drives RegisterActivity's getVerCodeButton through a 60-second countdown in 1-second ticks: each
 * tick makes it unclickable, swaps in the btn_sign_cancel drawable and shows the seconds left;
 * finishing restores the label, the swipe_btn_bg drawable and clickability.
 */
package com.elrivan.smart.activity.name;

import android.os.CountDownTimer;

import com.elrivan.smart.util.ResourceUtil;

final class RegisterCountDownTimer extends CountDownTimer {
	
    final RegisterActivity activity;

    public RegisterCountDownTimer(RegisterActivity activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    final public void onFinish() {
        this.activity.getVerCodeButton.setText("获取验证码");
        this.activity.getVerCodeButton.setBackgroundResource(ResourceUtil.getResId(this.activity, "drawable", "swipe_btn_bg"));
        this.activity.getVerCodeButton.setClickable(true);
    }

    @Override
    final public void onTick(long millisUntilFinished) {
        this.activity.getVerCodeButton.setClickable(false);
        // The drawable is looked up by name and set again on every tick, not once when the
        // countdown starts.
        this.activity.getVerCodeButton.setBackgroundResource(ResourceUtil.getResId(this.activity, "drawable", "btn_sign_cancel"));
        this.activity.getVerCodeButton.setText(millisUntilFinished/1000 + "秒后重新获取");
    }
}
