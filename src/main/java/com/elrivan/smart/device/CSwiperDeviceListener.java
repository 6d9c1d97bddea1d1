package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * The app's listener for the Bpos (audio-jack) reader. Its key serial number goes to
 * AppState.payAmount, where the sign-in and swipe tasks wait for it; a read card goes to
 * AppState.sessionKey (number) and AppState.token (encrypted track), then "Bswipecard" to the
 * handler.
 */
public class CSwiperDeviceListener {
	private final Handler handler;

	public CSwiperDeviceListener(Handler handler) {
		this.handler = handler;
	}

	public void onDevicePlugged() {
		send("OnDevicePlug");
	}

	public void onDeviceUnplugged() {
		send("OnDeviceUnPlug");
	}

	public void onNoDeviceDetected() {
		send("OnDeviceUnPresent");
	}

	public void onWaitingForCardSwipe() {
		send("OnWaitingOper");
	}

	public void onKsnReceived(String ksn) {
		AppState.payAmount = ksn;
	}

	public void onCardSwiped(String pan, String encTrack) {
		AppState.sessionKey = pan;
		AppState.token = encTrack;
		send("Bswipecard");
	}

	public void onDecodeError() {
		send("刷卡失败");
	}

	public void onTimeout() {
		send("操作超时");
	}

	public void onError() {
		send("设备异常");
	}

	private void send(String event) {
		handler.sendMessage(handler.obtainMessage(1, event));
	}
}
