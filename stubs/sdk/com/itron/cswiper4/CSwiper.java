/*
 * Stand-in for the Spos card reader's controller (a device; its SDK is not served). No reader is
 * attached here: getKSN() gives null and a started swipe reports "no device" to the listener, so
 * the app shows its "plug in the reader" screen.
 */
package com.itron.cswiper4;

import android.content.Context;

import com.elrivan.smart.device.SposListener;

public class CSwiper {
	private final SposListener listener;

	private CSwiper(SposListener listener) {
		this.listener = listener;
	}

	public static CSwiper GetInstance(Context context, SposListener listener) {
		return new CSwiper(listener);
	}

	public void registerServiceReceiver() {
	}

	public void unregisterServiceReceiver() {
	}

	/** The reader's key serial number; null while no reader is attached. */
	public String getKSN() {
		return null;
	}

	/** Starts a card read. */
	public void startCSwiper() {
		listener.onNoDeviceDetected();
	}

	public void deleteCSwiper() {
	}
}
