package com.elrivan.smart.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures taken for the real-name and super-auth forms and the shop's product pictures: decoding,
 * Base64 for upload, and removal of the photo folder.
 */
public final class BitmapUtil {

	/** Camera photos are decoded at a power-of-two scale whose longer side fits this many pixels. */
	private static final int MAX_SIDE = 1024;

	/**
	 * Decodes a photo file, scaled down so its longer side is at most MAX_SIDE. Throws when the file
	 * cannot be read or holds no picture.
	 */
	public static Bitmap decodeFile(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;

		InputStream in = new FileInputStream(file);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("not a picture: " + file.getPath());
			}
			return bitmap;
		} finally {
			in.close();
		}
	}

	/** Same as decodeFile. */
	public static Bitmap loadBitmap(File file) throws IOException {
		return decodeFile(file);
	}

	/**
	 * The photo at this path, scaled as in decodeFile and compressed to JPEG, as Base64 text for an
	 * upload. Null when the photo cannot be read.
	 */
	public static String encodeImage(String path) {
		try {
			Bitmap bitmap = decodeFile(new File(path));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			bitmap.recycle();
			return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes a stored picture; null when there are no bytes or they hold no picture. */
	public static Bitmap decodeBitmap(byte[] data) {
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Deletes a file, or a folder with everything in it. Null does nothing. */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		clearDir(file);
		file.delete();
	}

	/** Deletes everything inside a folder and keeps the folder. Null or a plain file does nothing. */
	public static void clearDir(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}
}
