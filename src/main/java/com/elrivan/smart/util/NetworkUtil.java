package com.elrivan.smart.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Settings string for the Bpos reader. No per-phone settings are kept, so this is null and the
	 * reader keeps its own.
	 */
	public static String getSwiperConfig() {
		return null;
	}

	/** Same as getSwiperConfig. */
	public static String getConfig() {
		return getSwiperConfig();
	}

	/**
	 * Called once the BBposEmv reader is set up; the app keeps no network state to bring up to
	 * date, so there is nothing to do.
	 */
	public static void refresh() {
	}

	/** Same as refresh. */
	public static void init() {
		refresh();
	}
}
