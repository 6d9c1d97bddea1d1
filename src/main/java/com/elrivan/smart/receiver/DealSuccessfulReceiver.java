/*
 * Runs a new DaybookTask for its activity on each broadcast it receives, without reading the
 * intent.
 */
package com.elrivan.smart.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.async.DaybookTask;

/** Reloads the daybook when a payment screen announces a successful deal. */
public class DealSuccessfulReceiver extends BroadcastReceiver {
	private final DaybookActivity activity;

	public DealSuccessfulReceiver(DaybookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast needs its own task, because an AsyncTask instance can execute only once.
		new DaybookTask(activity, false).execute(new Void[0]);
	}
}
