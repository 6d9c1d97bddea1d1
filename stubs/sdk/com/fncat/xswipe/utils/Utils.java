/*
 * Stand-in for the Xpos reader SDK's byte helper.
 */
package com.fncat.xswipe.utils;

public class Utils {

	/** The byte's unsigned value, 0 to 255. */
	public static int ByteToInt(byte b) {
		return b & 0xFF;
	}
}
