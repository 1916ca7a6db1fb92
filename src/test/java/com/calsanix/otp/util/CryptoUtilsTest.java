/*
 * Round-trips a short text through AES with a 16-byte key, checks PBKDF2 output against a fixed
 * uppercase hex value, and checks that an unknown HMAC name yields an empty array.
 */
package com.calsanix.otp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilsTest {

	@Test
	public void encryptsAndDecryptsWithAES() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] cipherText = CryptoUtils.encrypt("seed text", key, "AES", null);
		assertEquals("seed text", new String(CryptoUtils.decrypt(cipherText, key, "AES", null)));
	}

	@Test
	public void pbkdf2MatchesRfc6070() {
		byte[] derived = CryptoUtils.pbkdf2("password".toCharArray(), "salt".getBytes(), 1, 20);
		assertEquals("0C60C80F961F0E71F3A9B524AF6012062FE037A6", CryptoUtils.bytesToHex(derived));
	}

	@Test
	public void hmacWithUnknownAlgorithmIsEmpty() {
		assertEquals(0, CryptoUtils.hmacSha1("HmacNone", new byte[] { 1 }, new byte[] { 2 }).length);
	}
}
