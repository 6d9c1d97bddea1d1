/*
 * Stand-in for the audio-jack card reader's controller (a device; its SDK is not served). It
 * answers from the reader in the audio jack (reader.JackReader): with none attached
 * isDevicePresent() is false, which makes the app show its "plug in the reader" screen, and every
 * call that needs the reader reports "no device" to the listener. The working keys come with each
 * call, encrypted under the reader's master key.
 */
package com.bbpos.cswiper;

import android.content.Context;

import com.elrivan.smart.device.CSwiperDeviceListener;

import java.util.HashMap;
import java.util.Map;

import reader.JackReader;

public class CSwiperController {

	public enum CSwiperControllerState {
		STATE_IDLE
	}

	public enum EncryptionMethod {
		TDES_CBC, MAC_METHOD_2
	}

	public enum EncryptionKeySource {
		BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY
	}

	public enum EncryptionPaddingMethod {
		ZERO_PADDING
	}

	/** Receives the result of encryptDataWithSettings: "encData" or "mac" to hex text. */
	public interface EncryptDataCallback {
		void onEncryptDataCompleted(HashMap<String, String> results);
	}

	private final CSwiperDeviceListener listener;

	private CSwiperController(CSwiperDeviceListener listener) {
		this.listener = listener;
	}

	public static CSwiperController createInstance(Context context, CSwiperDeviceListener listener) {
		return new CSwiperController(listener);
	}

	/** With true, the listener hears the jack's plug and unplug events. */
	public void setDetectDeviceChange(boolean detect) {
		if (detect) {
			JackReader.listen(listener);
		} else {
			JackReader.unlisten(listener);
		}
	}

	public void setCSwiperConfig(String config) {
	}

	public boolean isDevicePresent() {
		return JackReader.attached() != null;
	}

	public CSwiperControllerState getCSwiperState() {
		return CSwiperControllerState.STATE_IDLE;
	}

	/** Asks the reader for its key serial number. */
	public void getCSwiperKsn() {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
		} else {
			listener.onKsnReceived(reader.ksn);
		}
	}

	/** Starts a card read; keys[0] is the track key encrypted under the master key. */
	public void startCSwiper(int mode, String[] keys, String[] checkValues) {
		final JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
			return;
		}
		final byte[] trackKey = reader.unwrap(keys[0]);
		listener.onWaitingForCard();
		JackReader.read(listener, card -> listener.onCardSwiped(card.pan, reader.encryptTrack(trackKey)));
	}

	/**
	 * Encrypts "data" (hex) under "encWorkingKey" (encrypted under the master key): a MAC for
	 * MAC_METHOD_2, else the data itself.
	 */
	public void encryptDataWithSettings(Map<String, Object> settings, EncryptDataCallback callback) {
		JackReader reader = JackReader.attached();
		if (reader == null) {
			listener.onNoDeviceDetected();
			return;
		}
		byte[] key = reader.unwrap((String) settings.get("encWorkingKey"));
		String data = (String) settings.get("data");
		HashMap<String, String> results = new HashMap<String, String>();
		if (settings.get("encryptionMethod") == EncryptionMethod.MAC_METHOD_2) {
			results.put("mac", JackReader.mac(key, data));
		} else {
			results.put("encData", JackReader.encrypt(key, data));
		}
		callback.onEncryptDataCompleted(results);
	}

	public void deleteCSwiper() {
		JackReader.unlisten(listener);
	}
}
