/*
 * Verifies a time-based OTP by generating the expected code at the current time from the key,
 * algorithm, digit count, validity and drift count. If the code does not match, it retries at
 * neighbouring time slots. The outcome is written to the inherited returnCode and returned.
 */
package com.calsanix.otp.verifier;

import com.calsanix.otp.ReturnCode;
import com.calsanix.otp.generator.TOTPGenerator;
import com.calsanix.otp.util.TokenUtils;

import org.apache.log4j.Logger;

public class TOTPVerifier extends Verifier {

	/** Algorithm */
	private String algorithm = "";

	/** Validity period in milliseconds */
	private long validity = 1000*60;

	/** Number of digits */
	private int codeDigits = 6;

	private static final Logger LOGGER = Logger.getLogger(TOTPVerifier.class);

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}


	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}


	/**
	 * @return the validity
	 */
	public long getValidity() {
		return validity;
	}


	/**
	 * @param validity the validity to set
	 */
	public void setValidity(long validity) {
		this.validity = validity;
	}


	/**
	 * @return the codeDigits
	 */
	public int getCodeDigits() {
		return codeDigits;
	}


	/**
	 * @param codeDigits the codeDigits to set
	 */
	public void setCodeDigits(int codeDigits) {
		this.codeDigits = codeDigits;
	}


	@Override
	public int verify() {
		boolean valid = false;
		returnCode = ReturnCode.SUCCESS;
		long currentTime = System.currentTimeMillis();
		TOTPGenerator generator = new TOTPGenerator();
		generator.setKey(key);
		generator.setAlgorithm(algorithm);
		generator.setCodeDigits(codeDigits);
		generator.setTime(currentTime);
		generator.setDriftCount(driftCount);
		generator.setValidity(validity);
		String currentSystemOtp = generator.generate();

		if (otp == null) {
			returnCode = ReturnCode.VERIFY_INVALID_OTP;
		} else if (!otp.equals(currentSystemOtp)) {

			// Checks timeStep slots on each side of now, skipping the centre slot that was already
			// checked, and stops at the first match. For example, timeStep 1 with validity 60000
			// tries now+60000, then now-60000.
			for(int i=-1*timeStep;i<=timeStep;i++) {
				if(i==0)
					continue;
				generator.setTime(currentTime - i*validity);
				
				String prevSystemOtp = generator.generate();
				if(otp.equals(prevSystemOtp)) {
					valid= true;
					break;
				}
			}
			
			if(valid == false) {
				//calculate maximum time slot left for re-synchronization use.
				int userDriftCount = TokenUtils.calculateTOTPDriftCount(key, algorithm, otp, otp, validity, syncWindow);
				if(userDriftCount != -5000){
					returnCode = ReturnCode.VERIFY_OUT_OF_SYNC;
				}else{
					returnCode = ReturnCode.VERIFY_INVALID_OTP;
				}
			}

		}

		switch (returnCode) {

			case ReturnCode.VERIFY_INVALID_OTP:
				LOGGER.debug("fn:TOTPVerifier.verify: Invalid OTP");
				break;
			case ReturnCode.VERIFY_OUT_OF_SYNC:
				LOGGER.debug("fn:TOTPVerifier.verify: Token out of sync");
				break;
		}

		return returnCode;
	}

}
