/*
 * Stand-in for a card-reader SDK's byte helper. bytesToString gives upper-case hex, the same text
 * as HexUtil.bytesToHex, so a reader's serial number reads alike at sign-in and in a purchase.
 */
package cn.pos.sdk.util;

public class ByteConverter {

	public static String bytesToString(byte[] bytes) {
		return cn.common.codec.hex.HexUtil.bytesToHex(bytes);
	}
}
