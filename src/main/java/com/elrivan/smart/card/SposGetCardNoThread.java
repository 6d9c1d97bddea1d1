package com.elrivan.smart.card;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * Starts a Spos card read whose card number GetCardNoActivity returns. The card (what 2) reaches
 * the handler through the SposListener that the activity gave AppState.cswiper.
 */
public final class SposGetCardNoThread extends Thread {

	public SposGetCardNoThread(Handler handler) {
		super();
	}

	@Override
	public final void run() {
		AppState.cswiper.startCSwiper();
	}
}
