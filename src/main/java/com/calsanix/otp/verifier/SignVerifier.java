/*
 * Verifies a signature OTP the same way as the challenge-response verifier, but with a
 * SignGenerator built from signSuite and the validity field. The supplied OTP is matched against
 * the current time slot, then against nearby slots. The result is built in a local variable and
 * copied into the inherited returnCode only at the end, so getReturnCode() reflects the last
 * completed verify().
 */
package com.calsanix.otp.verifier;

import com.calsanix.otp.ReturnCode;
import com.calsanix.otp.generator.SignGenerator;
import com.calsanix.otp.util.TokenUtils;

import org.apache.log4j.Logger;

public class SignVerifier extends Verifier {


	/** Challenge */
	private String challenge;
	
	/** Calculation parameters */
	private String signSuite;
	
	/** Counter */
	private String counter;
	
	/** Password */
	private String password;
	
	/** Session information */
	private String sessionInfo;
	
	/** Validity period in milliseconds */
	private long validity;
	private static final Logger LOGGER = Logger.getLogger(SignVerifier.class);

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
	
	public void setSignSuite(String signSuite) {
		this.signSuite = signSuite;
		
	}

	public String getSignSuite() {
		return signSuite;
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

	
	public long getValidity() {
		return validity;
	}

	public void setValidity(long validity) {
		this.validity = validity;
	}

	@Override
	public int verify() {
		boolean valid = false;
		int result = ReturnCode.SUCCESS;
		long currentTime = 0;
		SignGenerator generator = new SignGenerator();
		generator.setKey(key);
		generator.setChallenge(challenge);
		generator.setCounter(counter);
		generator.setPassword(password);
		generator.setSessionInfo(sessionInfo);
		generator.setSuite(signSuite);
		// Validity goes to the generator here, and the window loop below steps by the same field,
		// so both use one slot length.
		generator.setValidity(validity);
		currentTime = System.currentTimeMillis();
		generator.setTime(currentTime);
		generator.setDriftCount(driftCount);
		
		
		String systemOtp = generator.generate();
		if (otp == null) {
			result = ReturnCode.VERIFY_INVALID_OTP;
		} else if (!otp.equals(systemOtp)) {
			for(int i=-1*timeStep;i<=timeStep;i++) {
				if(i==0) { continue;}
				// Negative i moves forward in time and positive i moves back. For example,
				// timeStep 1 with validity 30000 checks now+30000, then now-30000. With a validity
				// of 0, every candidate time equals the current time.
				generator.setTime(currentTime - i*validity);
				String prevSystemOtp = generator.generate();
				
				if(otp.equals(prevSystemOtp)) {
					valid= true;
					break;
				}
			}
			
			if(valid == false) {
				//calculate maximum time slot left for re-synchronization use.
				int userDriftCount = TokenUtils.calculateCROTPDriftCount(key, challenge, signSuite, otp, otp, syncWindow, currentTime);
				if(userDriftCount != -5000){
					result = ReturnCode.VERIFY_OUT_OF_SYNC;
				}else{
					result = ReturnCode.VERIFY_INVALID_OTP;
				}
			}

				
		}

		switch (result) {
			case ReturnCode.VERIFY_INVALID_OTP:
				LOGGER.debug("fn:TOTPVerifier.verify: Invalid OTP");
				break;
			case ReturnCode.VERIFY_OUT_OF_SYNC:
				LOGGER.debug("fn:TOTPVerifier.verify: Token out of sync");
				break;
		}

		// Stored before returning, so getReturnCode() and getReturnMessage() agree with the
		// returned value.
		returnCode = result;
		return result;
	}

}
