/*
 * Stand-in for a card-reader SDK's hex helper, handing on to commons-codec: bytesToHex gives
 * upper-case hex, hexToBytes reads either case.
 */
package cn.common.codec.hex;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUtil {

	public static String bytesToHex(byte[] bytes) {
		return Hex.encodeHexString(bytes, false);
	}

	public static byte[] hexToBytes(String hex) {
		try {
			return Hex.decodeHex(hex);
		} catch (DecoderException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
