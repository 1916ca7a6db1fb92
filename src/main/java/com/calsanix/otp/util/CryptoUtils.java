/*
 * Static cryptographic helpers: an HMAC over raw key bytes, PBKDF2 key derivation through a
 * PBKDF2WithHmacSHA1 factory taken from the Bouncy Castle provider, symmetric encryption and
 * decryption with an optional explicit provider, and uppercase hex encoding. The key factory is
 * looked up once in the static initializer and shared by every pbkdf2 call; the other methods keep
 * no state between calls.
 */
package com.calsanix.otp.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoUtils
{
	private static final Logger LOGGER = Logger.getLogger(CryptoUtils.class
			.getName());
	/**
	 * Set only by the static initializer; if the lookup throws, the exception is swallowed and the
	 * field stays null.
	 */
	private static SecretKeyFactory SECRET_KEY_FACTORY = null;
	private final static Provider BC = new BouncyCastleProvider();

	static
	{
		try
		{
			SECRET_KEY_FACTORY = SecretKeyFactory
					.getInstance("PBKDF2WithHmacSHA1", BC);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The crypto name goes straight to Mac.getInstance, so any installed HMAC works. An unknown
	 * algorithm, a rejected key or an illegal state is logged and yields an empty array instead of
	 * an exception, so callers can tell failure only by the length.
	 */
	public static byte[] hmacSha1(String crypto, byte[] keyBytes, byte[] text)
	{
		try
		{
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
			Mac hmac = Mac.getInstance(crypto);
			hmac.init(macKey);
			return hmac.doFinal(text);
		}
		catch (NoSuchAlgorithmException e)
		{
			LOGGER.log(Level.SEVERE, "fn:CryptoUtils.hmacSha1", e);
		}
		catch (InvalidKeyException e)
		{
			LOGGER.log(Level.SEVERE, "fn:CryptoUtils.hmacSha1", e);
		}
		catch (IllegalStateException e)
		{
			LOGGER.log(Level.SEVERE, "fn:CryptoUtils.hmacSha1", e);
		}

		return new byte[] {};
	}

	/**
	 * nKeyLen is in bytes and is converted to bits for PBEKeySpec: 32 asks for 256 bits and
	 * returns 32 bytes. A rejected spec returns null.
	 */
	public static byte[] pbkdf2(char[] password, byte[] salt,
			int nIterations, int nKeyLen)
	{
		byte[] baDerived = null;

		try
		{
			KeySpec keySpec = new PBEKeySpec(password, salt, nIterations,
					nKeyLen * 8);
			SecretKey secretKey = SECRET_KEY_FACTORY.generateSecret(keySpec);
			baDerived = secretKey.getEncoded();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}

		return baDerived;
	}

	// Encryption and Decryption Function
	public static byte[] encrypt(String plainText, byte[] encryptionKey,
			String algorithm, Provider provider)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException
	{
		SecretKeySpec spec = new SecretKeySpec(encryptionKey, algorithm);

		Cipher cipher;
		// A null provider lets the JCE choose the first installed provider that supports the
		// transformation.
		if (provider == null)
		{
			cipher = Cipher.getInstance(algorithm);
		}
		else
		{
			cipher = Cipher.getInstance(algorithm, provider);
		}
		cipher.init(Cipher.ENCRYPT_MODE, spec);
		// The text is encoded with the platform default charset, so the output of decrypt must be
		// decoded with that same charset.
		return cipher.doFinal(plainText.getBytes());
	}

	public static byte[] decrypt(byte[] cipherText, byte[] decryptionKey,
			String algorithm, Provider provider)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException
	{
		SecretKeySpec spec = new SecretKeySpec(decryptionKey, algorithm);

		Cipher cipher;
		if (provider == null)
		{
			cipher = Cipher.getInstance(algorithm);
		}
		else
		{
			cipher = Cipher.getInstance(algorithm, provider);
		}
		cipher.init(Cipher.DECRYPT_MODE, spec);
		return cipher.doFinal(cipherText);
	}

	protected static String bytesToHex(byte[] data, int length)
	{
		String digits = "0123456789ABCDEF";
		StringBuffer buffer = new StringBuffer();

		// Each byte gives two hex digits, high nibble first: 0x3A has v=58, 58>>4=3 and 58&0xf=10,
		// giving "3A". length must not exceed data.length.
		for (int i = 0; i != length; i++)
		{
			int v = data[i] & 0xff;

			buffer.append(digits.charAt(v >> 4));
			buffer.append(digits.charAt(v & 0xf));
		}

		return buffer.toString();
	}

	public static String bytesToHex(byte[] data)
	{
		return bytesToHex(data, data.length);
	}
}
