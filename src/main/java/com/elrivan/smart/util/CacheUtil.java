/*
 * Deletes everything under the app's cache directory, each folder's contents before the folder
 * itself, and leaves the cache folder in place.
 */
package com.elrivan.smart.util;

import android.content.Context;

import java.io.File;

/** Empties the app's cache directory. */
public final class CacheUtil {
	private final Context context;

	public CacheUtil(Context context) {
		this.context = context;
	}

	public void clear() {
		File[] files = context.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// This runs only after the children are deleted, because a folder that still holds files
		// is not removed.
		file.delete();
	}
}
