package com.calsanix.otp.util;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

public class CommonUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @param length the number of digits
	 * @return a string of random decimal digits
	 */
	public static String generateRandomNumeric(int length)
	{
		// Start and end of 0 mean no range limit; with only numbers allowed, each character is 0
		// to 9.
		return RandomStringUtils.random(length, 0, 0, false, true, null, RANDOM);
	}
}
