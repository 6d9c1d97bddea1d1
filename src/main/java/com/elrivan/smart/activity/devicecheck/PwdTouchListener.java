/*
 * Hides the soft keyboard through SoftKeyboardHelper each time the PIN field of InputPwdActivity
 * is touched. It returns false so the field still handles the touch itself.
 */
package com.elrivan.smart.activity.devicecheck;

import android.view.MotionEvent;
import android.view.View;

import com.elrivan.smart.util.SoftKeyboardHelper;

final class PwdTouchListener implements View.OnTouchListener {
		
		final InputPwdActivity activity;
		
		PwdTouchListener(InputPwdActivity activity){
			this.activity = activity;
		}

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			SoftKeyboardHelper softKeyboardHelper = new SoftKeyboardHelper(
					PwdTouchListener.this.activity.activity, 
					PwdTouchListener.this.activity.context,
					activity.pwdEditText);
			softKeyboardHelper.hide();

			return false;
		}
	}
