package com.calsanix.otp.generator;

import com.calsanix.otp.ReturnCode;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * This class provides methods for creating TOTP.
 * 
 */
public class TOTPGenerator extends Generator
{
	private final static Logger LOGGER = Logger.getLogger(TOTPGenerator.class);
	/**
	 * Number of code digits to generate.
	 */
	private int codeDigits = 8;

	/**
	 * HMAC algorithm to be used (for example HmacSHA1 or HmacSHA256). HmacSHA1 - 20
	 * bytes HmacSHA256 - 32 bytes
	 */
	private String algorithm = "";

	/**
	 * @param codeDigits
	 *            the codeDigits to set
	 */
	public void setCodeDigits(int codeDigits)
	{
		// Values outside 0 to 12 are ignored and the previous setting, 8 by default, is kept.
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
			throw new UndeclaredThrowableException(gse);
		}
	}

	/**
	 * This method generates a TOTP value for the given set of parameters.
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
				// Example: time 90000, validity 30000 and driftCount 1 give (90000 + 30000) /
				// 30000 = 4, hex "4". If time or validity is not positive, the factor stays empty
				// and the counter is 0.
				timeFactor = Long
						.toHexString((time + driftCount * validity) / validity)
						.toUpperCase();
			}

			// Pads to 16 hex digits so the HMAC message is always 8 bytes.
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

			// The offset is at most 15, so indices up to 18 are read, which fits a 20-byte
			// HMAC-SHA1 result. Masking with 0x7f keeps the value below 2^31.
			long binary = (((hash[offset + 0] & 0x7f) << 24)
					| ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff));

			long otp = (binary) % DIGITS_POWER[codeDigits];

			result = Long.toString(otp);

			while (result.length() < codeDigits)
			{
				result = "0" + result;
			}
		}
		catch (final Exception ex)
		{
			// On any failure the method returns an empty string.
			returnCode = ReturnCode.GENERATE_OTP_FAILED;
			LOGGER.error("fn:TOTPGenerator.generate", ex);
		}

		return result;
	}
}
