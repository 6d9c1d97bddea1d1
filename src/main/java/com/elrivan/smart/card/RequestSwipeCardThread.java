package com.elrivan.smart.card;

import android.app.Activity;
import android.os.Handler;

import com.elrivan.smart.config.AppState;
import com.elrivan.smart.signin.XPosDeviceSigninTask;
import com.elrivan.smart.util.ErrorCodes;

/**
 * Asks the signed-in Xpos reader for a card, as XPosDeviceSigninTask does after signing in. A low
 * battery or a failed request goes to the handler as what 9, which shows it and closes the screen;
 * the card itself comes through XposListener.
 */
public final class RequestSwipeCardThread extends Thread {
	private final Handler handler;

	public RequestSwipeCardThread(Handler handler, Activity activity) {
		super();
		this.handler = handler;
	}

	@Override
	public final void run() {
		handler.sendMessage(handler.obtainMessage(1, "OnWaitingOper"));
		int[] pd = new int[2];
		int checkCardReturn = AppState.posManager.requestSwipeCard(XPosDeviceSigninTask.sessionKeyBytes, pd);

		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String msg = null;
		if (pd[0] <= 3) {
			// 如果小刷电量过低
			msg = "小刷卡头电量过低";
		} else if (checkCardReturn == 10100) {
			msg = "设备忙";
		} else if (checkCardReturn != 0) {
			msg = "刷卡请求失败，错误码信息：" + ErrorCodes.MESSAGES.get(Integer.valueOf(checkCardReturn)) + "~错误码："
					+ checkCardReturn;
		}
		if (msg != null) {
			handler.sendMessage(handler.obtainMessage(9, msg));
		}
	}
}
