package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's listener for the Spos reader. It passes the reader's events on to the screen's handler
 * as the texts DectectDeviceHandler and GetCardNoHandler read; a read card goes as what 2 with a
 * Map holding ksn, randomNumber, encTracks and maskedPAN.
 */
public class SposListener extends ReaderListener {

	public SposListener(Handler handler) {
		super(handler);
	}

	/**
	 * A card was read. cardSeqNo and icData are a chip card's sequence number and ICC data, empty
	 * for a stripe card; they replace the previous card's, which the swipe task would send again.
	 */
	public void onDecodeCompleted(String ksn, String randomNumber, String encTracks,
			String maskedPAN, String cardSeqNo, String icData) {
		AppState.cardSeqNo = cardSeqNo;
		AppState.iccData = icData;
		Map<String, String> card = new HashMap<String, String>();
		card.put("ksn", ksn);
		card.put("randomNumber", randomNumber);
		card.put("encTracks", encTracks);
		card.put("maskedPAN", maskedPAN);
		send(2, card);
	}
}
