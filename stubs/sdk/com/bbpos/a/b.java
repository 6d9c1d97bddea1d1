/*
 * Stand-in for the EMV card reader's controller (a device; its SDK is not served; the app imports
 * it under the short name "b", with one-letter method names). No reader is attached here: d() is
 * false, which makes the app show its "plug in the reader" screen, and every call that needs the
 * reader reports "no device" to the listener.
 */
package com.bbpos.a;

import android.content.Context;

import com.elrivan.smart.device.BbposDeviceListener;

import java.util.Hashtable;

public class b {
	private final BbposDeviceListener listener;

	private b(BbposDeviceListener listener) {
		this.listener = listener;
	}

	/** Creates the controller. */
	public static b a(Context context, BbposDeviceListener listener) {
		return new b(listener);
	}

	/** Whether a reader is attached. */
	public boolean d() {
		return false;
	}

	/** With g(), called when the reader is released. */
	public void e() {
	}

	/** With h(), called after creation to get the reader going. */
	public void f() {
	}

	public void g() {
	}

	public void h() {
	}

	/** Asks the reader for its key serial number. */
	public void getKsn() {
		listener.onNoDeviceDetected();
	}

	/** Waits for a card; the settings hold the timeout, mode, amount and working keys. */
	public void checkCard(Hashtable<String, Object> settings) {
		listener.onNoDeviceDetected();
	}

	public void encryptPin(Hashtable<String, Object> settings) {
		listener.onNoDeviceDetected();
	}

	public void encryptDataWithSettings(Hashtable<String, Object> settings) {
		listener.onNoDeviceDetected();
	}
}
