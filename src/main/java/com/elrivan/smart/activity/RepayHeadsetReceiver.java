package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the headset jack, where an audio card reader plugs in, and keeps the repayment screen's
 * cardReaderAttached true while a reader is plugged in (state 1) and false once it is pulled
 * (state 0).
 */
final class RepayHeadsetReceiver extends BroadcastReceiver {
	private final RepayCreditCardActivity activity;

	RepayHeadsetReceiver(RepayCreditCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				activity.cardReaderAttached = false;
			} else if (intent.getIntExtra("state", 0) == 1) {
				activity.cardReaderAttached = true;
			}
		}
	}
}
