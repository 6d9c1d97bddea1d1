package com.elrivan.smart.util;

/**
 * Builds the clear PIN block (ISO 9564 format 0) that the Bpos reader then encrypts.
 */
public final class PinBlockUtil {

	/**
	 * "0", the PIN length and the PIN, padded with F to 16 hex digits, XOR "0000" and the 12 PAN
	 * digits before the check digit; returned as 16 upper-case hex digits.
	 */
	public static String buildPinBlock(String pan, String pin) {
		StringBuilder pinField = new StringBuilder("0" + Integer.toHexString(pin.length()) + pin);
		while (pinField.length() < 16) {
			pinField.append('F');
		}
		String digits = "000000000000" + pan.substring(0, pan.length() - 1);
		String panField = "0000" + digits.substring(digits.length() - 12);
		StringBuilder block = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			int x = Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16);
			block.append(Character.toUpperCase(Character.forDigit(x, 16)));
		}
		return block.toString();
	}
}
