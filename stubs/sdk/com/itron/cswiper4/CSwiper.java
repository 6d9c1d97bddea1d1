/*
 * Stand-in for the Spos card reader's controller (a device; its SDK is not served). It answers
 * from the reader in the audio jack (reader.JackReader): getKSN() gives its terminal id, null while
 * none is attached; a started read reports "no device" without one, else waits for a card and
 * hands it on with its track encrypted under the reader's master key and a fresh random number
 * (the IV), which the server undoes with the same key.
 */
package com.itron.cswiper4;

import android.content.Context;

import com.elrivan.smart.device.SposListener;

import reader.JackReader;

public class CSwiper {
	private static CSwiper instance;
	private SposListener listener;

	/** The one controller, now reporting to the given listener. */
	public static synchronized CSwiper GetInstance(Context context, SposListener listener) {
		if (instance == null) {
			instance = new CSwiper();
		}
		JackReader.unlisten(instance.listener);
		instance.listener = listener;
		return instance;
	}

	/** Starts hearing the jack's plug and unplug events. */
	public void registerServiceReceiver() {
		JackReader.listen(listener);
	}

	public void unregisterServiceReceiver() {
		JackReader.unlisten(listener);
	}

	/** The reader's key serial number; null while no reader is attached. */
	public String getKSN() {
		JackReader reader = JackReader.attached();
		return reader == null ? null : reader.ksn;
	}

	/** Starts a card read. */
	public void startCSwiper() {
		final JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
			return;
		}
		final SposListener target = listener;
		target.onWaitingForCard();
		JackReader.read(target, card -> {
			String[] track = reader.encryptTrackWithRandom();
			target.onDecodeCompleted(reader.ksn, track[0], track[1], card.maskedPan(),
					card.sequenceNumber(), card.chip ? card.iccData("0") : "");
		});
	}

	public void deleteCSwiper() {
		JackReader.unlisten(listener);
		synchronized (CSwiper.class) {
			instance = null;
		}
	}
}
