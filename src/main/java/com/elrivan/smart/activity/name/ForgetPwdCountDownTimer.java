/*
 * Counts down 60 seconds in 1-second ticks, keeping the activity's getCodeButton unclickable and
 * showing the seconds left, then restores its label and makes it clickable again.
 */
package com.elrivan.smart.activity.name;

import android.os.CountDownTimer;

final class ForgetPwdCountDownTimer extends CountDownTimer {
	
    final ForgetPwdActivity activity;

    public ForgetPwdCountDownTimer(ForgetPwdActivity activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    final public void onFinish() {
        this.activity.getCodeButton.setText("获取验证码");
        this.activity.getCodeButton.setClickable(true);
    }

    @Override
    final public void onTick(long millisUntilFinished) {
        this.activity.getCodeButton.setClickable(false);
        // Integer division floors the value, so 59,400 ms left shows 59.
        this.activity.getCodeButton.setText(millisUntilFinished/1000 + "秒后重新获取");
    }
}
