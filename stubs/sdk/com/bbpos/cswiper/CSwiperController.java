/*
 * Stand-in for the audio-jack card reader's controller (a device; its SDK is not served). No
 * reader is attached here: isDevicePresent() is false, which makes the app show its "plug in the
 * reader" screen, and every call that needs the reader reports "no device" to the listener.
 */
package com.bbpos.cswiper;

import android.content.Context;

import com.elrivan.smart.device.CSwiperDeviceListener;

import java.util.HashMap;
import java.util.Map;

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

	public void setDetectDeviceChange(boolean detect) {
	}

	public void setCSwiperConfig(String config) {
	}

	public boolean isDevicePresent() {
		return false;
	}

	public CSwiperControllerState getCSwiperState() {
		return CSwiperControllerState.STATE_IDLE;
	}

	/** Asks the reader for its key serial number. */
	public void getCSwiperKsn() {
		listener.onNoDeviceDetected();
	}

	/** Starts a card read with the track key and its check value. */
	public void startCSwiper(int mode, String[] keys, String[] checkValues) {
		listener.onNoDeviceDetected();
	}

	public void encryptDataWithSettings(Map<String, Object> settings, EncryptDataCallback callback) {
		listener.onNoDeviceDetected();
	}

	public void deleteCSwiper() {
	}
}
