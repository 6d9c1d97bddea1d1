package com.bbpos.device;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex text to bytes; bad hex throws IllegalArgumentException.
 */
public final class HexUtil {
    public static byte[] toBytes(String hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
