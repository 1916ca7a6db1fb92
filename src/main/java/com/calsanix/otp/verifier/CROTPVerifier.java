/*
 * Checks a challenge-response OTP by configuring a CROTPGenerator from this class's fields plus
 * the inherited key and drift count, then comparing the supplied OTP with codes for the current
 * time and for nearby time slots. verify() reads the fields as they are when it is called, so
 * setters take effect on the next call. It stores the outcome in the inherited returnCode and also
 * returns it.
 */
package com.calsanix.otp.verifier;

import com.calsanix.otp.ReturnCode;
import com.calsanix.otp.generator.CROTPGenerator;
import com.calsanix.otp.util.TokenUtils;

import org.apache.log4j.Logger;

public class CROTPVerifier extends Verifier {


	/** Challenge */
	private String challenge;
	
	/** Calculation parameters */
	private String crSuite;
	
	/** Counter */
	private String counter;
	
	/** Password */
	private String password;
	
	/** Session information */
	private String sessionInfo;
	
	/** Number of digits */
	private int codeDigits = -1;
	
	/** Validity period in milliseconds */
	private long validity;
	private static final Logger LOGGER = Logger.getLogger(CROTPVerifier.class);

	/**
	 * @param challenge the challenge to set
	 */
	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	/**
	 * @return the challenge
	 */
	public String getChallenge() {
		return challenge;
	}
	
	public void setCrSuite(String crSuite) {
		this.crSuite = crSuite;
		
	}

	public String getCrSuite() {
		return crSuite;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the sessionInfo
	 */
	public String getSessionInfo() {
		return sessionInfo;
	}

	/**
	 * @param sessionInfo the sessionInfo to set
	 */
	public void setSessionInfo(String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}
	
	public void setCodeDigits(int codeDigits) {
		this.codeDigits = codeDigits;
	}
	
	public long getValidity() {
		return validity;
	}

	public void setValidity(long validity) {
		this.validity = validity;
	}

	@Override
	public int verify() {
		boolean valid = false;
		// Reset on each call, so a result from an earlier verify() on the same object does not
		// carry over.
		returnCode = ReturnCode.SUCCESS;
		long currentTime = 0;
		CROTPGenerator generator = new CROTPGenerator();
		generator.setKey(key);
		generator.setChallenge(challenge);
		generator.setCounter(counter);
		generator.setPassword(password);
		generator.setSessionInfo(sessionInfo);
		generator.setSuite(crSuite);
		// This one timestamp is also the centre of the window search below, so every candidate
		// code is computed relative to the same instant.
		currentTime = System.currentTimeMillis();
		generator.setTime(currentTime);
		generator.setDriftCount(driftCount);
		
		generator.setCodeDigits(codeDigits);
		String systemOtp = generator.generate();
		LOGGER.debug("Validity ======= "+generator.getValiditiy());
		LOGGER.debug("Timestep ======= "+timeStep);
		if (otp == null) {
			returnCode = ReturnCode.VERIFY_INVALID_OTP;
		} else if (!otp.equals(systemOtp)) {
			// Skips i == 0 because the current slot was already checked. Steps by the generator's
			// own validity; this class's validity field is never passed to it. With timeStep 2 and
			// a 60000 ms step, the times tried are now+120000, now+60000, now-60000 and
			// now-120000. A timeStep of 0 or less tries nothing.
			for(int i=-1*timeStep;i<=timeStep;i++) {
				if(i==0) { continue;}
				generator.setTime(currentTime - i*generator.getValiditiy());
				String prevSystemOtp = generator.generate();
				
				if(otp.equals(prevSystemOtp)) {
					valid= true;
					break;
				}
			}
			
			// Reached only when no slot matched. A drift result other than -5000 is reported as
			// out of sync, and -5000 as invalid. A match in the loop leaves SUCCESS.
			if(valid == false) {
				//calculate maximum time slot left for re-synchronization use.
				int userDriftCount = TokenUtils.calculateCROTPDriftCount(key, challenge, crSuite, otp, otp, syncWindow, currentTime);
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
