/*
 * Tests the drift searches in TokenUtils by building two codes at chosen drift offsets with the
 * real generators and checking which drift the search reports; two unrelated codes must give
 * -5000.
 */
package com.calsanix.otp.util;

import static org.junit.Assert.assertEquals;

import com.calsanix.otp.generator.CROTPGenerator;
import com.calsanix.otp.generator.TOTPGenerator;

import org.junit.Test;

public class TokenUtilsTest {

	static final String KEY = "3132333435363738393031323334353637383930";
	static final String SUITE = "OCRA-1:HOTP-SHA1-6:QN08-T1H";
	static final long HOUR = 3600000L;

	/**
	 * The CR helper and the CR search are both handed the same now, so both work from one clock
	 * reading.
	 */
	private static String cr(long time, int drift) {
		CROTPGenerator generator = new CROTPGenerator();
		generator.setKey(KEY);
		generator.setSuite(SUITE);
		generator.setChallenge("1234");
		generator.setTime(time);
		generator.setDriftCount(drift);
		return generator.generate();
	}

	private static String totp(long time, int drift) {
		TOTPGenerator generator = new TOTPGenerator();
		generator.setKey(KEY);
		generator.setAlgorithm("HmacSHA1");
		generator.setCodeDigits(6);
		generator.setValidity(HOUR);
		generator.setTime(time);
		generator.setDriftCount(drift);
		return generator.generate();
	}

	@Test
	public void findsCROTPDrift() {
		long now = System.currentTimeMillis();
		// Codes at drifts -4 and -3 give -3, the drift of the second code; the same code passed
		// twice gives that code's drift.
		assertEquals(-3, TokenUtils.calculateCROTPDriftCount(KEY, "1234", SUITE, cr(now, -4), cr(now, -3), 5, now));
		assertEquals(-2, TokenUtils.calculateCROTPDriftCount(KEY, "1234", SUITE, cr(now, -2), cr(now, -2), 5, now));
		assertEquals(-5000, TokenUtils.calculateCROTPDriftCount(KEY, "1234", SUITE, "123456", "1234567", 5, now));
	}

	@Test
	public void findsTOTPDrift() {
		long now = System.currentTimeMillis();
		assertEquals(-2, TokenUtils.calculateTOTPDriftCount(KEY, "HmacSHA1", totp(now, -2), totp(now, -2), HOUR, 5));
		assertEquals(-4, TokenUtils.calculateTOTPDriftCount(KEY, "HmacSHA1", totp(now, -5), totp(now, -4), HOUR, 5));
		// A positive pair, 2 then 3, is found too, so the search covers drifts on both sides of
		// zero.
		assertEquals(3, TokenUtils.calculateTOTPDriftCount(KEY, "HmacSHA1", totp(now, 2), totp(now, 3), HOUR, 5));
		assertEquals(-5000, TokenUtils.calculateTOTPDriftCount(KEY, "HmacSHA1", "123456", "1234567", HOUR, 5));
	}
}
