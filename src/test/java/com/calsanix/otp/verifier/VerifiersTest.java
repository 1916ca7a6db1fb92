/*
 * Tests the CR, TOTP and signature verifiers against codes made by the matching generators from a
 * freshly provisioned seed: the current code must give 0, a code with its last digit changed or
 * null must give 2000, and for CR and TOTP a code made three steps back must give 2001.
 */
package com.calsanix.otp.verifier;

import static org.junit.Assert.assertEquals;

import com.calsanix.otp.OtpData;
import com.calsanix.otp.generator.CROTPGenerator;
import com.calsanix.otp.generator.SignGenerator;
import com.calsanix.otp.generator.TOTPGenerator;

import org.junit.Test;

import otp.secumetric.otp.management.OtpManagement;

public class VerifiersTest {

	static final long HOUR = 3600000L;

	/**
	 * Each test provisions its own token with 6 digits, HMAC-SHA512 and one-hour validity; a
	 * nonzero result fails here before any verifier runs.
	 */
	private static OtpData provision() {
		OtpManagement management = new OtpManagement();
		assertEquals(0, management.generateCRTokenData(6, OtpManagement.ALG_HMAC_SHA512, HOUR, "SN0001"));
		return management.getOtpData();
	}

	/**
	 * Changes only the last digit: 123456 becomes 123450 and 123450 becomes 123451, so the result
	 * always differs from the input.
	 */
	private static String wrong(String otp) {
		return otp.substring(0, otp.length() - 1) + (otp.endsWith("0") ? "1" : "0");
	}

	private static int verifyCR(OtpData data, String challenge, String otp) {
		CROTPVerifier verifier = new CROTPVerifier();
		verifier.setKey(data.getSeed());
		verifier.setCrSuite(data.getCrSuite());
		verifier.setChallenge(challenge);
		verifier.setTimeStep(1);
		// With a sync window of 5, the code made at drift -3 is expected to give 2001, not the
		// 2000 of an unrelated code.
		verifier.setSyncWindow(5);
		verifier.setOtp(otp);
		return verifier.verify();
	}

	@Test
	public void verifiesChallengeResponse() {
		OtpData data = provision();
		CROTPGenerator generator = new CROTPGenerator();
		generator.setKey(data.getSeed());
		generator.setSuite(data.getCrSuite());
		String challenge = generator.generateChallenge();
		generator.setChallenge(challenge);
		generator.setTime(System.currentTimeMillis());
		String otp = generator.generate();
		generator.setDriftCount(-3);
		String old = generator.generate();

		assertEquals(0, verifyCR(data, challenge, otp));
		assertEquals(2000, verifyCR(data, challenge, wrong(otp)));
		assertEquals(2001, verifyCR(data, challenge, old));
		assertEquals(2000, verifyCR(data, challenge, null));
	}

	private static int verifyTOTP(String seed, String otp) {
		TOTPVerifier verifier = new TOTPVerifier();
		verifier.setKey(seed);
		// The verifier uses HmacSHA1 like the generator in verifiesTOTP, not the SHA512 named at
		// provisioning, so both sides must agree on it.
		verifier.setAlgorithm("HmacSHA1");
		verifier.setValidity(HOUR);
		verifier.setTimeStep(1);
		verifier.setSyncWindow(5);
		verifier.setOtp(otp);
		return verifier.verify();
	}

	@Test
	public void verifiesTOTP() {
		String seed = provision().getSeed();
		TOTPGenerator generator = new TOTPGenerator();
		generator.setKey(seed);
		generator.setAlgorithm("HmacSHA1");
		generator.setCodeDigits(6);
		generator.setValidity(HOUR);
		generator.setTime(System.currentTimeMillis());
		String otp = generator.generate();
		generator.setDriftCount(-3);
		String old = generator.generate();

		assertEquals(0, verifyTOTP(seed, otp));
		assertEquals(2000, verifyTOTP(seed, wrong(otp)));
		assertEquals(2001, verifyTOTP(seed, old));
		assertEquals(2000, verifyTOTP(seed, null));
	}

	@Test
	public void verifiesSignature() {
		OtpData data = provision();
		SignGenerator generator = new SignGenerator();
		generator.setKey(data.getSeed());
		generator.setSuite(data.getSignSuite());
		String challenge = generator.generateChallenge();
		generator.setChallenge(challenge);
		generator.setTime(System.currentTimeMillis());
		String otp = generator.generate();

		// Only key, suite, challenge and code are set on the signature verifier; no time step or
		// sync window is given.
		SignVerifier verifier = new SignVerifier();
		verifier.setKey(data.getSeed());
		verifier.setSignSuite(data.getSignSuite());
		verifier.setChallenge(challenge);
		verifier.setOtp(otp);
		assertEquals(0, verifier.verify());
		verifier.setOtp(wrong(otp));
		assertEquals(2000, verifier.verify());
		assertEquals("Invalid OTP", verifier.getReturnMessage());
		verifier.setOtp(null);
		assertEquals(2000, verifier.verify());
	}
}
