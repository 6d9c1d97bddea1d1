package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * The app's listener for the BBposEmv reader. Each result goes to the AppState field the sign-in
 * and swipe tasks wait on: the key serial number to deviceId, the encrypted PIN block to
 * pinBlock, the MAC to mac; a read card to cardNo and encTrack, then "BBswipecard" to the
 * handler.
 */
public class BbposDeviceListener extends ReaderListener {

	public BbposDeviceListener(Handler handler) {
		super(handler);
	}

	public void onKsnReceived(String ksn) {
		AppState.deviceId = ksn;
	}

	/**
	 * A card was read. cardSeqNo and iccData are a chip card's sequence number and ICC data, empty
	 * for a stripe card; they replace the previous card's, which the swipe task would send again.
	 */
	public void onCardRead(String pan, String encTrack2, String cardSeqNo, String iccData) {
		AppState.cardNo = pan;
		AppState.encTrack = encTrack2;
		AppState.cardSeqNo = cardSeqNo;
		AppState.iccData = iccData;
		send("BBswipecard");
	}

	public void onPinEncrypted(String pinBlock) {
		AppState.pinBlock = pinBlock;
	}

	public void onMacCalculated(String mac) {
		AppState.mac = mac;
	}
}
