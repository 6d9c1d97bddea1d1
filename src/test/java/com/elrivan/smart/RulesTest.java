/*
 * Pins the rules of CipherUtil and PhoneValidator. Encryption must give lower-case hex that
 * decryption reads back, and each phone, character and ID-card check gets both passing and failing
 * input.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrivan.smart.util.PhoneValidator;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;

import org.junit.Test;

/** The envelope's cipher and the checks of typed-in numbers that the screens rest on. */
public class RulesTest {

	@Test
	public void cipherRoundTripsAndNeverThrowsOnBadInput() {
		String key = DigestUtil.digest("dynamicode");
		String xml = "<EPOSPROTOCOL><PCSIM>获取不到</PCSIM></EPOSPROTOCOL>";
		String cipher = CipherUtil.encrypt(xml, key);
		assertTrue(cipher.matches("[0-9a-f]+"));
		// Decryption still returns the XML when the hex is upper-cased and wrapped in whitespace.
		assertEquals(xml, CipherUtil.decrypt(" " + cipher.toUpperCase() + "\n", key));
		// A key digested from another seed, non-hex text and odd-length hex each give the empty
		// string instead of an exception.
		assertEquals("", CipherUtil.decrypt(cipher, DigestUtil.digest("REPLACE_WITH_KEY_SEED")));
		assertEquals("", CipherUtil.decrypt("not hex", key));
		assertEquals("", CipherUtil.decrypt("abc", key));
	}

	@Test
	public void phonesPasswordsAndIdCardsAreChecked() {
		assertTrue(PhoneValidator.isPhoneNumber("13800138000"));
		assertFalse(PhoneValidator.isMobileNumber("12800138000"));
		assertFalse(PhoneValidator.isValidPhone("1380013800"));
		assertTrue(PhoneValidator.hasNoSpecialChars("abc123"));
		assertFalse(PhoneValidator.hasNoSpecialChars("abc 123"));
		assertEquals(0, PhoneValidator.validate("11010519491231002X"));
		assertEquals(0, PhoneValidator.validateIdCard("110105491231002"));
		// This shares its first 17 characters with the valid number above and differs only in the
		// last, giving 2; the next has 17 characters and gives 1.
		assertEquals(2, PhoneValidator.validate("110105194912310021"));
		assertEquals(1, PhoneValidator.validate("11010519491231002"));
	}
}
