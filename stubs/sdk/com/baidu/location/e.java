/*
 * Stand-in for the location service's client (not served as a jar; the app imports it under the
 * short name "e"). There is no location provider here: start() hands the registered listener one
 * fix at the coordinates the system properties "location.longitude" and "location.latitude" give,
 * 0.0 when unset.
 */
package com.baidu.location;

import android.content.Context;

import com.elrivan.smart.device.BaiduLocationListener;

public class e {
	private k option;
	private BaiduLocationListener listener;

	public e(Context context) {
	}

	/** Sets the options. */
	public void a(k option) {
		this.option = option;
	}

	/** Registers the listener. */
	public void b(BaiduLocationListener listener) {
		this.listener = listener;
	}

	/** Starts locating. */
	public void b() {
		if (listener != null && option != null) {
			listener.onReceiveLocation(Double.parseDouble(System.getProperty("location.longitude", "0.0")),
					Double.parseDouble(System.getProperty("location.latitude", "0.0")));
		}
	}
}
