package com.calsanix.otp.verifier;

import com.calsanix.otp.ReturnCode;

/**
 * Base for the OTP verifiers. Callers set the OTP, key and windows, call verify, then read
 * getReturnCode or getReturnMessage.
 */
public abstract class Verifier {
	
	/** The OTP received from user */
	protected String otp;
	
	/** Number of time steps checked on each side of the current time */
	protected int timeStep;
	
	/** Secret key used for calculation */
	protected String key;
	
	/** Drift in the device to synchronize to the server device */
	protected int driftCount = 0;
	
	/** One way OTP synchronization window*/
	protected int syncWindow = 0;
	
	/** The result of the verification */
	protected int returnCode;
	
	/**
	 * Verify the input OTP.
	 * @return The verification result
	 */
	abstract public int verify();

	/** 
	 * @param otp The OTP received from user
	 */
	public void setOtp(String otp) {
		this.otp = otp;
	}
	
	/**
	 * @return The OTP received from user
	 */
	public String getOtp() {
		return otp;
	}
	
	/**
	 * @return the timeStep
	 */
	public int getTimeStep() {
		return timeStep;
	}

	/**
	 * @param timeStep the timeStep to set
	 */
	public void setTimeStep(int timeStep) {
		// Number of slots checked on each side of the current one. 0 checks only the current slot.
		this.timeStep = timeStep;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * @return the driftCount
	 */
	public int getDriftCount() {
		return driftCount;
	}

	/**
	 * @param driftCount the driftCount to set
	 */
	public void setDriftCount(int driftCount) {
		// Passed unchanged to the generator. verify only reads it, so the caller must store any
		// new drift itself.
		this.driftCount = driftCount;
	}
	
	/**
	 * set time window for counter or time synchronization
	 * @param syncWindow
	 */
	public void setSyncWindow(int syncWindow){
		// Used only for the drift search that runs after the timeStep window fails.
		this.syncWindow = syncWindow;
	}

	/**
	 * get time window for counter or time synchronization
	 * @return syncWindow
	 */
	public int getSyncWindow(){
		return this.syncWindow;
	}
	
	/**
	 * @return The result of the verification
	 */
	public int getReturnCode() {
		return returnCode;
	}
	
	/**
	 * Reflects the last verify call. Before the first call it reflects the field's default value.
	 */
	public String getReturnMessage() {
		return ReturnCode.returnMessage(returnCode);
	}
	


}
