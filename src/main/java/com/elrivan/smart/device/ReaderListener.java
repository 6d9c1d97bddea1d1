package com.elrivan.smart.device;

import android.os.Handler;

/**
 * What every card reader's listener passes on to the screen's handler: plugging, waiting and
 * failures, as the texts DectectDeviceHandler, GetCardNoHandler and GetDeviceIdHandler read.
 */
public abstract class ReaderListener {
	private final Handler handler;

	ReaderListener(Handler handler) {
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

	public void onWaitingForCard() {
		send("OnWaitingOper");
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

	final void send(int what, Object event) {
		handler.sendMessage(handler.obtainMessage(what, event));
	}

	final void send(String event) {
		send(1, event);
	}
}
