package com.elrivan.smart.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

	/**
	 * Reads the stream to its end, closes it and returns its bytes as Base64 on one line; null when
	 * it cannot be read.
	 */
	public static String toBase64(InputStream in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("StreamUtil", "read failed", e);
			return null;
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}
}
