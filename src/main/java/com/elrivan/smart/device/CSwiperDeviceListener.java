package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * The app's listener for the Bpos (audio-jack) reader. Its key serial number goes to
 * AppState.deviceId, where the sign-in and swipe tasks wait for it; a read card goes to
 * AppState.cardNo (number) and AppState.encTrack (encrypted track), then "Bswipecard" to the
 * handler.
 */
public class CSwiperDeviceListener extends ReaderListener {

	public CSwiperDeviceListener(Handler handler) {
		super(handler);
	}

	public void onKsnReceived(String ksn) {
		AppState.deviceId = ksn;
	}

	public void onCardSwiped(String pan, String encTrack) {
		AppState.cardNo = pan;
		AppState.encTrack = encTrack;
		send("Bswipecard");
	}
}
