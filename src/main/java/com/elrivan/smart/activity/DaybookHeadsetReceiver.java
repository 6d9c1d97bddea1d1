package com.elrivan.smart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the daybook for the headset jack, where an audio card reader plugs in; the daybook
 * has nothing to update.
 */
final class DaybookHeadsetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
