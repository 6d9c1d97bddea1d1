package com.elrivan.smart.card;

import android.os.Handler;

import cn.common.util.codec.HexUtil;

import com.elrivan.smart.activity.devicecheck.GetDeviceIdActivity;
import com.elrivan.smart.config.AppState;
import com.elrivan.smart.device.SposListener;
import com.itron.cswiper4.CSwiper;

/**
 * Reads the id of the reader named in AppState.posType into AppState.deviceId and sends
 * "getDeviceId" to the handler. An absent reader sends "OnDeviceUnPresent"; an id that does not
 * come within 10 s sends "操作超时", an empty one "未能获取到终端号".
 */
public final class GetDeviceIdThread extends Thread {
	private final GetDeviceIdActivity activity;
	private final Handler handler;

	public GetDeviceIdThread(GetDeviceIdActivity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		AppState.deviceId = "";
		if (AppState.posType.equals("Xpos")) {
			int[] pd = new int[2];
			String[] sn = new String[1];
			byte[] chipSn = new byte[8];
			byte[] keyVersion = new byte[9];
			if (AppState.posManager.getDeviceInfo(pd, sn, chipSn, keyVersion) == 0) {
				AppState.deviceId = HexUtil.bytesToHex(chipSn);
			}
		} else if (AppState.posType.equals("Bpos")) {
			if (!AppState.cswiperController.isDevicePresent()) {
				send("OnDeviceUnPresent");
				return;
			}
			// CSwiperDeviceListener stores the key serial number in AppState.deviceId.
			AppState.cswiperController.getCSwiperKsn();
			if (!waitForId()) {
				send("操作超时");
				return;
			}
		} else if (AppState.posType.equals("BBposEmv")) {
			if (!AppState.bbposController.d()) {
				send("OnDeviceUnPresent");
				return;
			}
			// BbposDeviceListener stores the key serial number in AppState.deviceId.
			AppState.bbposController.getKsn();
			if (!waitForId()) {
				send("操作超时");
				return;
			}
		} else if (AppState.posType.equals("Spos")) {
			// GetDeviceIdActivity sets up no Spos reader; its releaseDevice deletes this one. The
			// receiver brings the plug event that starts this thread again.
			if (AppState.cswiper == null) {
				AppState.cardListener = new SposListener(handler);
				AppState.cswiper = CSwiper.GetInstance(activity, AppState.cardListener);
				AppState.cswiper.registerServiceReceiver();
			}
			String ksn = AppState.cswiper.getKSN();
			if (ksn == null) {
				send("OnDeviceUnPresent");
				return;
			}
			AppState.deviceId = ksn;
		}

		if (AppState.deviceId == null || AppState.deviceId.equals("")) {
			send("未能获取到终端号");
		} else {
			send("getDeviceId");
		}
	}

	/** Waits up to 10 s for a listener to fill AppState.deviceId. */
	private static boolean waitForId() {
		for (int i = 0; i < 100; i++) {
			if (AppState.deviceId != null && !AppState.deviceId.equals("")) {
				return true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void send(String text) {
		handler.sendMessage(handler.obtainMessage(1, text));
	}
}
