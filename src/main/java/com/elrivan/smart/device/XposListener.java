package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * The app's listener for the Xpos reader. A read card's number goes to AppState.cardNo and
 * "xswipecard" to the handler; XPosSwipeCardTask waits for the track in AppState.trackData.
 */
public class XposListener extends ReaderListener {

	public XposListener(Handler handler) {
		super(handler);
	}

	/** A stripe card: its track is all the swipe task needs. */
	public void onCardSwiped(String pan, String track) {
		AppState.icCardInserted = false;
		AppState.cardSeqNo = "";
		AppState.iccData = "";
		AppState.cardNo = pan;
		AppState.trackData = track;
		send("xswipecard");
	}

	/**
	 * A chip card: AppState.icCardInserted makes DectectDeviceHandler start Icc55DataThread, which reads
	 * the card's sequence number, ICC data and track.
	 */
	public void onCardInserted(String pan) {
		AppState.icCardInserted = true;
		AppState.cardSeqNo = "";
		AppState.iccData = "";
		AppState.cardNo = pan;
		send("xswipecard");
	}
}
