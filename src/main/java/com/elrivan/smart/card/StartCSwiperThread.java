package com.elrivan.smart.card;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * Starts a Spos card read for a payment. The reader's events, the card itself included (what 2),
 * reach the handler through the SposListener that DectectDeviceActivity gave AppState.cswiper.
 */
public final class StartCSwiperThread extends Thread {

	public StartCSwiperThread(Handler handler) {
		super();
	}

	@Override
	public final void run() {
		AppState.cswiper.startCSwiper();
	}
}
