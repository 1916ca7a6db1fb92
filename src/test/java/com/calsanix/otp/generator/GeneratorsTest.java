/*
 * Tests the generators against fixed expected codes for known keys, suites, counters, challenges
 * and times, and covers their failure paths: a non-hex key yields an empty code and code 1000, an
 * unrecognized suite yields a null challenge, and a good call after a failed one reports success.
 */
package com.calsanix.otp.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsanix.otp.ReturnCode;

import org.junit.Test;

public class GeneratorsTest {

	/**
	 * 40 hex digits, a 20-byte key; KEY64 is three copies plus 8 hex digits, 128 digits or 64
	 * bytes, for the SHA512 suites.
	 */
	static final String KEY20 = "3132333435363738393031323334353637383930";
	static final String KEY64 = KEY20 + KEY20 + KEY20 + "31323334";

	@Test
	public void totpMatchesRfc6238() {
		TOTPGenerator generator = new TOTPGenerator();
		// The non-hex key fails first; after a valid key is set the same instance must give the
		// expected code and return code 0.
		generator.setKey("zz");
		generator.setAlgorithm("HmacSHA1");
		generator.setValidity(30000);
		generator.setTime(59000);
		assertEquals("", generator.generate());
		assertEquals(1000, generator.getReturnCode());
		generator.setKey(KEY20);
		assertEquals("94287082", generator.generate());
		assertEquals(0, generator.getReturnCode());
	}

	@Test
	public void tpukGivesTimeBasedCode() {
		TPUKGenerator generator = new TPUKGenerator();
		generator.setKey("zz");
		generator.setAlgorithm("HmacSHA1");
		generator.setValidity(30000);
		generator.setTime(59000);
		assertEquals("", generator.generate());
		assertEquals(1000, generator.getReturnCode());
		generator.setKey(KEY20);
		assertEquals("94287082", generator.generate());
		assertEquals(0, generator.getReturnCode());
	}

	private static String ocra(String suite, String key, String counter, String challenge, long time) {
		CROTPGenerator generator = new CROTPGenerator();
		generator.setSuite(suite);
		generator.setKey(key);
		generator.setCounter(counter);
		generator.setChallenge(challenge);
		generator.setTime(time);
		return generator.generate();
	}

	@Test
	public void challengeResponseMatchesRfc6287() {
		assertEquals("237653", ocra("OCRA-1:HOTP-SHA1-6:QN08", KEY20, "", "0", 0));
		// The time is a whole number of minutes times 60000 ms, fitting the T1M step of the suite.
		assertEquals("95209754", ocra("OCRA-1:HOTP-SHA512-8:QN08-T1M", KEY64, "", "0", 0x132d0b6L * 60000));

		CROTPGenerator generator = new CROTPGenerator();
		generator.setSuite("OCRA-1:HOTP-SHA1-6:QN08");
		generator.setChallenge("0");
		generator.setKey("zz");
		// This failing call is not asserted; it leaves a failure that the next generate must
		// replace with SUCCESS.
		generator.generate();
		generator.setKey(KEY20);
		assertEquals("237653", generator.generate());
		assertEquals(ReturnCode.SUCCESS, generator.getReturnCode());
	}

	@Test
	public void challengeFollowingCounterIsHashed() {
		assertEquals("07016083", ocra("OCRA-1:HOTP-SHA512-8:C-QN08", KEY64, "0", "0", 0));
		assertEquals("63947962", ocra("OCRA-1:HOTP-SHA512-8:C-QN08", KEY64, "1", "a98ac7", 0));

		// With suite, key and counter fixed, changing only the challenge must change the signature
		// code.
		SignGenerator sign = new SignGenerator();
		sign.setSuite("OCRA-1:HOTP-SHA512-8:C-QN08");
		sign.setKey(KEY64);
		sign.setCounter("1");
		sign.setChallenge("1234");
		String first = sign.generate();
		sign.setChallenge("5678");
		assertNotEquals(first, sign.generate());
	}

	@Test
	public void generatesChallengeOfSuiteLength() {
		CROTPGenerator cr = new CROTPGenerator();
		cr.setSuite("OCRA-1:HOTP-HmacSHA512-6:QN06-T1M");
		assertTrue(cr.generateChallenge().matches("[0-9]{6}"));
		SignGenerator sign = new SignGenerator();
		sign.setSuite("OCRA-1:HOTP-HmacSHA512-6:QN64-T1M");
		assertTrue(sign.generateChallenge().matches("[0-9]{64}"));

		// QX08 is rejected by both; each generator reports its own invalid-suite code.
		cr.setSuite("OCRA-1:HOTP-SHA1-6:QX08");
		assertNull(cr.generateChallenge());
		assertEquals(ReturnCode.CR_INVALID_SUITE, cr.getReturnCode());
		sign.setSuite("OCRA-1:HOTP-SHA1-6:QX08");
		assertNull(sign.generateChallenge());
		assertEquals(ReturnCode.SIGN_INVALID_SUITE, sign.getReturnCode());
	}

	@Test
	public void crPukHasDigitsAskedForAndFollowsChallenge() {
		CRPUKGenerator generator = new CRPUKGenerator();
		generator.setKey(KEY20);
		generator.setCrSuite("OCRA-1:HOTP-HmacSHA512-6:QN64");
		// The suite names 6 digits, but setCodeDigits(8) decides the length of the PUK.
		generator.setCodeDigits(8);
		generator.setChallenge("1234");
		String first = generator.generate();
		assertTrue(first, first.matches("[0-9]{8}"));
		generator.setChallenge("5678");
		assertNotEquals(first, generator.generate());
	}
}
