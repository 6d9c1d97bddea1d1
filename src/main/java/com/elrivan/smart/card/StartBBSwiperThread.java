package com.elrivan.smart.card;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.elrivan.smart.activity.devicecheck.GetCardNoActivity;
import com.elrivan.smart.config.AppState;

import java.util.Hashtable;

/**
 * Starts a BBposEmv card read once the reader is signed in, as BBPosEmvDeviceSigninTask does after
 * signing in. The swipe tasks clear AppState.deviceId when they finish, so the reader's key serial
 * number is asked for again first. The amount is AppState.swipeAmount, or "0" when only a card number is
 * read. The reader's events reach the handler through BbposDeviceListener.
 */
public final class StartBBSwiperThread extends Thread {
	private final String amount;

	public StartBBSwiperThread(Handler handler, Activity activity) {
		super();
		amount = activity instanceof GetCardNoActivity ? "0" : AppState.swipeAmount;
	}

	@Override
	public final void run() {
		if (AppState.deviceId == null || "".equals(AppState.deviceId))
			AppState.bbposController.getKsn();

		while (AppState.deviceId == null || "".equals(AppState.deviceId)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("checkCardTimeout", "120");
		data.put("checkCardMode", AppState.swipeMode);
		data.put("amout", amount);
		data.put("encPinKey", AppState.pinKey);
		data.put("encDataKey", AppState.encryptKey);
		data.put("encMacKey", AppState.macKey);
		AppState.bbposController.checkCard(data);
		Log.i("StartBBSwiperThread", "checkCard(data)");
	}
}
