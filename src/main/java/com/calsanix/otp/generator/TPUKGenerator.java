package com.calsanix.otp.generator;

import com.calsanix.otp.ReturnCode;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * This class provides methods for creating TPUK.
 * 
 */
public class TPUKGenerator extends Generator
{
	private final static Logger LOGGER = Logger
			.getLogger(TPUKGenerator.class);
	/**
	 * Number of code digits to generate.
	 */
	private int codeDigits = 8;

	// HmacSHA1 - 20 bytes
	// HmacSHA256 - 32 bytes
	// HmacSHA512 - 64 bytes
	private String algorithm = "";

	/**
	 * @param codeDigits
	 *            the codeDigits to set
	 */
	public void setCodeDigits(int codeDigits)
	{
		// Out-of-range values are dropped silently. codeDigits also selects the DIGITS_POWER entry
		// used as the modulus.
		if ((codeDigits >= 0) && (codeDigits <= 12))
		{
			this.codeDigits = codeDigits;
		}
	}

	/**
	 * @return the codeDigits
	 */
	public int getCodeDigits()
	{
		return codeDigits;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 * @param algorithm
	 *            the algorithm to set
	 */
	public void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	/**
	 * This method uses the JCE to provide the HMAC cryptographic function.
	 * 
	 * @param crypto
	 *            the HMAC algorithm name
	 * @param keyBytes
	 *            the bytes to use for the HMAC key
	 * @param text
	 *            the message or text to be authenticated.
	 */
	private static byte[] calculateHmacSha(String crypto, byte[] keyBytes,
			byte[] text)
	{
		try
		{
			Mac hmac = Mac.getInstance(crypto);
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
			hmac.init(macKey);
			return hmac.doFinal(text);
		}
		catch (final GeneralSecurityException gse)
		{
			// Converts the checked JCE exception to an unchecked one, which generate catches.
			throw new UndeclaredThrowableException(gse);
		}
	}

	/**
	 * This method generates a time-based value for the given set of parameters.
	 * 
	 */
	@Override
	public String generate()
	{
		String result = "";
		String timeFactor = "";
		returnCode = ReturnCode.SUCCESS;

		try
		{
			// step (1). Generate the time factor (HEX value)
			if (time > 0 && validity > 0)
			{
				// Example: time 60000, validity 30000 and driftCount -1 give (60000 - 30000) /
				// 30000 = 1, padded below to "0000000000000001".
				timeFactor = Long
						.toHexString((time + driftCount * validity) / validity)
						.toUpperCase();
			}

			while (timeFactor.length() < 16)
				timeFactor = "0" + timeFactor;

			// step (2). Calculate the HMAC of the time and convert the
			// result to bytes
			byte[] msg = convertHexToBytes(timeFactor);
			byte[] k = convertHexToBytes(key);

			byte[] hash = calculateHmacSha(algorithm, k, msg);

			// step (3). put selected bytes into result int
			// (dynamic truncation: low nibble of the last byte is the offset)
			int offset = hash[hash.length - 1] & 0xf;

			// Offsets 0 to 15 read at most index 18, so each digest length listed above is long
			// enough. The top bit is cleared so the result is non-negative.
			long binary = (((hash[offset + 0] & 0x7f) << 24)
					| ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff));

			long otp = (binary) % DIGITS_POWER[codeDigits];

			result = Long.toString(otp);

			// Left-pads with zeros, e.g. 42 with 8 digits becomes "00000042".
			while (result.length() < codeDigits)
			{
				result = "0" + result;
			}
		}
		catch (final Exception ex)
		{
			// On any exception the returned value is the empty string.
			returnCode = ReturnCode.GENERATE_OTP_FAILED;
			LOGGER.error("fn:TOTPGenerator.generate", ex);
		}

		return result;
	}

}
