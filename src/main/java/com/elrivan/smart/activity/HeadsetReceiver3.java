package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the headset jack, where an audio card reader plugs in, and keeps the repayment screen's
 * isBusy true while a reader is plugged in (state 1) and false once it is pulled (state 0).
 */
final class HeadsetReceiver3 extends BroadcastReceiver {
	private final RepayCreditCardActivity activity;

	HeadsetReceiver3(RepayCreditCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				activity.isBusy = false;
			} else if (intent.getIntExtra("state", 0) == 1) {
				activity.isBusy = true;
			}
		}
	}
}
