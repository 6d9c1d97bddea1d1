package com.elrivan.smart.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB, PKCS5 padding) between UTF-8 text and lower-case hex text. The key is the
 * first 24 bytes of the key string, normally a {@link DigestUtil} digest. Neither method throws:
 * callers parse the result as XML and catch what fails there.
 */
public final class CipherUtil {

	public static String encrypt(String plain, String key) {
		try {
			return DigestUtil.toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives "" for text that is not hex or was not encrypted under this key. */
	public static String decrypt(String cipherText, String key) {
		try {
			String hex = cipherText.trim();
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
		return cipher;
	}
}
