package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the headset jack, where an audio card reader plugs in, and keeps the top-up screen's
 * cardReaderAttached true while a reader is plugged in (state 1) and false otherwise.
 */
final class PhoneRechargeHeadsetReceiver extends BroadcastReceiver {
	private final PhoneRechargeAcitivity activity;

	PhoneRechargeHeadsetReceiver(PhoneRechargeAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			activity.cardReaderAttached = intent.getIntExtra("state", 0) == 1;
		}
	}
}
