/*
 * Receives JPush broadcasts and dispatches on the intent action. Custom messages are re-broadcast
 * under a fixed action string, but only while MainActivity.isActive is true. Opened notifications
 * are reported back to JPush and open BulletinActivity with the push extras. Every other action is
 * only logged. Every broadcast's extras are first written to the log through dumpExtras.
 */
package com.elrivan.smart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elrivan.smart.activity.MainActivity;
import com.elrivan.smart.activity.settings.BulletinActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Reads each extra with the getter matching its known type: the notification id as int, the
	 * connection flag as boolean, and everything else as a string. For example, a notification id
	 * of 7 yields "\nkey:<key>, value:7". Any other non-string extra prints as null, because
	 * Bundle.getString returns null for values of another type.
	 */
	private static String dumpExtras(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	public void onReceive(Context context, Intent intent) {
		// dumpExtras and every branch below dereference this bundle without a null check.
		Bundle bundle = intent.getExtras();

		Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + dumpExtras(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			// While MainActivity.isActive is false, the message is dropped and nothing is
			// broadcast.
			if (MainActivity.isActive) {
				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
				msgIntent.putExtra("message", message);
				// The raw extras string is attached only when it is non-blank, parses as a JSON
				// object and has at least one key. For "{}" or malformed text, the message is
				// still sent, just without extras.
				if (extras != null && extras.length() != 0 && extras.trim().length() != 0) {
					try {
						JSONObject extraJson = new JSONObject(extras);
						if (extraJson.length() > 0) {
							msgIntent.putExtra("extras", extras);
						}
					} catch (JSONException e) {

					}

				}
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: "
					+ notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了");
			// The open is reported to JPush with the message id before the activity starts.
			JPushInterface.reportNotificationOpened(context,bundle.getString(JPushInterface.EXTRA_MSG_ID));
			//打开自定义的Activity
			Intent bulletinIntent = new Intent(context,BulletinActivity.class); 
			bulletinIntent.putExtras(bundle);
			// A receiver's context is not an Activity, so starting an activity from it requires
			// FLAG_ACTIVITY_NEW_TASK.
			bulletinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(bulletinIntent);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+  bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

}
