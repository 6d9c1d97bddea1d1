package com.elrivan.smart.util;

import android.content.Context;

/**
 * Looks resources up by type and name in the context's package. The three names are one lookup.
 */
public final class ResourceUtil {

	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResId(Context context, String type, String name) {
		return getIdentifier(context, type, name);
	}

	public static int getResourceId(Context context, String type, String name) {
		return getIdentifier(context, type, name);
	}
}
