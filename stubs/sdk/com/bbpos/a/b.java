/*
 * Stand-in for the EMV card reader's controller (a device; its SDK is not served; the app imports
 * it under the short name "b", with one-letter method names). It answers from the reader in the
 * audio jack (reader.JackReader): with none attached d() is false, which makes the app show its
 * "plug in the reader" screen, and every call that needs the reader reports "no device" to the
 * listener. Each working key comes as the key encrypted under the reader's master key, its
 * 8-digit check value and "FFFFFFFF".
 */
package com.bbpos.a;

import android.content.Context;

import com.elrivan.smart.device.BbposDeviceListener;

import java.util.Hashtable;

import reader.JackReader;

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
		return JackReader.attached() != null;
	}

	/** With g(), called when the reader is released: stops hearing the jack. */
	public void e() {
		JackReader.unlisten(listener);
	}

	/** With h(), called after creation to get the reader going. */
	public void f() {
	}

	public void g() {
	}

	/** Starts hearing the jack's plug and unplug events. */
	public void h() {
		JackReader.listen(listener);
	}

	/** Asks the reader for its key serial number. */
	public void getKsn() {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
		} else {
			listener.onKsnReceived(reader.ksn);
		}
	}

	/** Waits for a card; the settings hold the timeout, mode, amount ("amout") and working keys. */
	public void checkCard(Hashtable<String, Object> settings) {
		final JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
			return;
		}
		final byte[] trackKey = unwrap(reader, settings.get("encDataKey"));
		final String amount = (String) settings.get("amout");
		listener.onWaitingForCard();
		JackReader.read(listener, card -> listener.onCardRead(card.pan, reader.encryptTrack(trackKey),
				card.sequenceNumber(), card.chip ? card.iccData(amount) : ""));
	}

	/** The PIN block of "pin" and "pan" under "encPinKey". */
	public void encryptPin(Hashtable<String, Object> settings) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
			return;
		}
		listener.onPinEncrypted(JackReader.pinBlock(unwrap(reader, settings.get("encPinKey")),
				(String) settings.get("pan"), (String) settings.get("pin")));
	}

	/** The MAC of "data" (hex) under "encWorkingKey". */
	public void encryptDataWithSettings(Hashtable<String, Object> settings) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
			return;
		}
		listener.onMacCalculated(JackReader.mac(unwrap(reader, settings.get("encWorkingKey")),
				(String) settings.get("data")));
	}

	private static byte[] unwrap(JackReader reader, Object key) {
		String text = (String) key;
		return reader.unwrap(text.substring(0, text.length() - 16));
	}
}
