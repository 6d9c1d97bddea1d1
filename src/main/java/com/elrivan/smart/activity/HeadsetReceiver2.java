package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the headset jack, where an audio card reader plugs in. On the top-up screen it keeps
 * chargeHintShown true while a reader is plugged in; the daybook has nothing to update.
 */
final class HeadsetReceiver2 extends BroadcastReceiver {
	private final PhoneRechargeAcitivity rechargeActivity;

	HeadsetReceiver2(DaybookActivity activity) {
		this.rechargeActivity = null;
	}

	HeadsetReceiver2(PhoneRechargeAcitivity activity) {
		this.rechargeActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (rechargeActivity != null && intent.hasExtra("state")) {
			rechargeActivity.chargeHintShown = intent.getIntExtra("state", 0) == 1;
		}
	}
}
