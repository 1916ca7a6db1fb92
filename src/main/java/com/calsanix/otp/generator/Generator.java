package com.calsanix.otp.generator;

/**
 * Shared state for OTP generators. Each subclass computes the code in generate() and records the
 * outcome in returnCode.
 */
public abstract class Generator {
	
	/** Powers of ten, indexed by the number of code digits (0 to 12) */
	protected static final long[] DIGITS_POWER = { 1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L,
			10000000L, 100000000L, 1000000000L, 10000000000L, 100000000000L, 1000000000000L };
	
	/** Secret key used for calculation, in hex */
	protected String key;
	
	/** Time of the OTP in milliseconds */
	protected long time;
	
	/** Validity period in milliseconds */
	protected long validity;
	
	/** Drift in the device to synchronize to the server device */
	protected int driftCount = 0;
	
	/** The result of the generation */
	protected int returnCode;
	
	/**
	 * Generate the OTP.
	 * @return The generated OTP
	 */
	abstract public String generate();

	/**
	 * Convert a hex string to bytes, one byte per two hex digits.
	 * @param hex the hex string
	 * @return the bytes, leading zero bytes kept
	 */
	protected static byte[] convertHexToBytes(String hex) {
		// An odd final hex digit is dropped. A non-hex pair makes Integer.parseInt throw
		// NumberFormatException, and a null string throws NullPointerException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Pairs above 7F wrap to negative bytes with the same bits, e.g. "FF" gives -1, and
			// "0A1F" gives {10, 31}.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return the validity
	 */
	public long getValiditiy() {
		return validity;
	}

	/**
	 * @param validity the validity to set
	 */
	public void setValidity(long validity) {
		this.validity = validity;
	}

	/**
	 * @param driftCount the driftCount to set
	 */
	public void setDriftCount(int driftCount) {
		this.driftCount = driftCount;
	}
	
	/**
	 * @return The result of the generation
	 */
	public int getReturnCode() {
		return returnCode;
	}

}
