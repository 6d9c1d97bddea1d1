package com.elrivan.smart.card;

import android.os.Handler;

import com.elrivan.smart.config.AppState;

/**
 * Starts a Bpos card read once the reader is signed in, as BPosDeviceSigninTask does after signing
 * in: the track key is ENCRYPTKEY without its last 8 hex digits, which are its check value. The
 * reader's events reach the handler through CSwiperDeviceListener.
 */
public final class StartBSwiperThread extends Thread {

	public StartBSwiperThread(Handler handler) {
		super();
	}

	@Override
	public final void run() {
		String tek = AppState.encryptKey.substring(0, AppState.encryptKey.length() - 8);
		String kcv = AppState.encryptKey.substring(AppState.encryptKey.length() - 8) + "00000000";
		AppState.cswiperController.startCSwiper(1, new String[] { tek }, new String[] { kcv });
	}
}
