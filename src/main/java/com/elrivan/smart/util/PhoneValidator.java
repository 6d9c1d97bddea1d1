package com.elrivan.smart.util;

import java.util.regex.Pattern;

/**
 * Checks typed-in phone numbers, passwords and ID-card numbers. The phone check and the ID-card
 * check are each called under several names.
 */
public final class PhoneValidator {
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern PLAIN = Pattern.compile("[A-Za-z0-9]*");
	private static final Pattern ID_15 = Pattern.compile("\\d{15}");
	private static final Pattern ID_18 = Pattern.compile("\\d{17}[0-9Xx]");
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String ID_CHECK_CODES = "10X98765432";

	/** An 11-digit mainland mobile number. */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static boolean isValid(String phone) {
		return isPhoneNumber(phone);
	}

	public static boolean isMobileNumber(String phone) {
		return isPhoneNumber(phone);
	}

	public static boolean isValidPhone(String phone) {
		return isPhoneNumber(phone);
	}

	/** Letters and digits only. */
	public static boolean hasNoSpecialChars(String text) {
		return PLAIN.matcher(text).matches();
	}

	/**
	 * 0 for a valid ID-card number (15 digits, or 17 digits and a check character), 1 for a wrong
	 * form, 2 for a wrong check character.
	 */
	public static int validate(String idCard) {
		if (idCard == null) {
			return 1;
		}
		if (ID_15.matcher(idCard).matches()) {
			return 0;
		}
		if (!ID_18.matcher(idCard).matches()) {
			return 1;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17)) ? 0 : 2;
	}

	public static int validateIdCard(String idCard) {
		return validate(idCard);
	}
}
