/*
 * Picks the device sign-in task that matches the POS type configured in AppState.
 */
package com.elrivan.smart.base;

import android.app.Activity;
import android.os.Handler;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.signin.BBPosEmvDeviceSigninTask;
import com.elrivan.smart.signin.BPosDeviceSigninTask;
import com.elrivan.smart.signin.XPosDeviceSigninTask;

public final class TaskFactory {
	/**
	 * Compares AppState.posType exactly against three names: the Xpos and BBposEmv tasks get the
	 * handler, only BBposEmv gets the amount, and any other value returns null, so callers must
	 * check for null. posType must be non-null since equals is called on it.
	 */
	public static BaseActivityTask createTask(Activity activity,
			Handler handler, String amount) {
		if (AppState.posType.equals("Xpos")) {
			return new XPosDeviceSigninTask(activity, handler);
		}else if (AppState.posType.equals("Bpos")) {
			return new BPosDeviceSigninTask(activity);
		}else if (AppState.posType.equals("BBposEmv")) {
			return new BBPosEmvDeviceSigninTask(activity, handler, amount);
		}else
			return null;
	}
}
