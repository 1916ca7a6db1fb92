/*
 * Builds the provisioning record for a challenge-response token. generateCRTokenData validates the
 * length, algorithm, validity and serial number, builds suite strings, and derives a hex seed. It
 * stores them in an OtpData, which getOtpData returns afterwards. Each call resets returnCode and
 * reports only the first check that fails; a failed call keeps any OtpData from an earlier
 * successful call. getCRTokenData fills in defaults of six digits, HMAC-SHA512 and 60000 ms.
 */
package otp.secumetric.otp.management;

import com.calsanix.otp.OtpData;
import com.calsanix.otp.ReturnCode;
import com.calsanix.otp.util.CommonUtil;
import com.calsanix.otp.util.CryptoUtils;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class OtpManagement{
	private static final Logger LOGGER = Logger.getLogger(OtpManagement.class);
	
	/** Return codes. */
	private int returnCode;
	private static final int SEED_INFO_LENGTH = 10;
	private static final int SERIAL_NUMBER_LENGTH = 15;
	private OtpData otpData;
	// Salt used when deriving the OTP seed
	private final byte[] SEED_SALT = "SEED_SALT_PLACEHOLDER".getBytes();
	
	// Algorithm
	public static final int ALG_HMAC_SHA1 = 0;
    public static final int ALG_HMAC_SHA256 = 1;
    public static final int ALG_HMAC_SHA512 = 2;
    
    public static final int OTP_TYPE_CR = 2;

	// bouncycastle provider
	public static final BouncyCastleProvider BC_PROVIDER = new BouncyCastleProvider();
	
    private static final int DEFAULT_LENGTH = 6;
    private static final int DEFAULT_ALGORITHM = ALG_HMAC_SHA512;
	private static final long DEFAULT_VALIDITY = 60*1000;


	public int getCRTokenData(String serialNumber) {
		return generateCRTokenData(DEFAULT_LENGTH,DEFAULT_ALGORITHM, DEFAULT_VALIDITY,serialNumber);
	}
	
	public int generateCRTokenData(int otpLength, int algorithm, long validity, String serialNumber) {
		returnCode = ReturnCode.SUCCESS;

		// Checks run in order and only the first failure is reported. A null serialNumber throws a
		// NullPointerException at isEmpty() instead of returning a code.
		if (otpLength <= 0) {
			LOGGER.info("fn:OtpManagement.generateCRTokenData: Invalid OTP length: " + otpLength);
			returnCode = ReturnCode.INVALID_OTP_LENGTH;
		} else if (algorithm < ALG_HMAC_SHA1 || algorithm > ALG_HMAC_SHA512) {
			LOGGER.info("fn:OtpManagement.generateCRTokenData: Invalid algorithm: " + algorithm);
			returnCode = ReturnCode.INVALID_ALGORITHM;
		} else if (validity <= 0) {
			LOGGER.info("fn:OtpManagement.generateCRTokenData: Invalid validity: " + validity);
			returnCode = ReturnCode.INVALID_VALIDITY;
		} else if (serialNumber.isEmpty()) {
			LOGGER.info("fn:OtpManagement.generateCRTokenData: Invalid serial number: " + serialNumber);
			returnCode = ReturnCode.INVALID_SERIAL_NUMBER;
		} else if (serialNumber.length() > SERIAL_NUMBER_LENGTH) {
			LOGGER.info("fn:OtpManagement.generateCRTokenData: Invalid serial number length: " + serialNumber);
			returnCode = ReturnCode.INVALID_SERIAL_NUMBER_LENGTH;
		} else {
			try {
			 	String algName = "";
			 	// The range check above limits algorithm to 0..2, so one of these cases always
			 	// sets algName.
			 	switch (algorithm) {
			 		case ALG_HMAC_SHA1:
			 			algName = "HmacSHA1";
			 			break;
			 		case ALG_HMAC_SHA256:
			 			algName = "HmacSHA256";
			 			break;
			 		case ALG_HMAC_SHA512:
			 			algName = "HmacSHA512";
			 			break;

			 	}
			 	String validityStr = "";
			 	// Uses the largest unit that divides exactly. For example, 7200000 ms gives "2H",
			 	// 60000 gives "1M" and 90000 gives "90S". A validity that is not a whole number of
			 	// seconds leaves the suffix empty.
			 	if ((validity%3600000) == 0) {
                    // Hour.
                	validityStr = (validity/3600000) + "H";
                } else if ((validity%60000) == 0) {
                    // Minute.
                	validityStr = (validity/60000) + "M";
                } else if ((validity%1000) == 0) {
                    // Second.
                	validityStr = (validity/1000) + "S";
                }
			 	// Pads the QN length to two digits: 6 digits with HmacSHA512 and 60000 ms gives
			 	// OCRA-1:HOTP-HmacSHA512-6:QN06-T1M. The sign suite always uses QN64, and the CVS
			 	// suite also drops the time part.
			 	String crSuite = "OCRA-1:HOTP-" + algName + "-" + otpLength + ":QN" + (otpLength < 10 ? "0" : "") + otpLength + "-T" + validityStr;
			 	String signSuite = "OCRA-1:HOTP-" + algName + "-" + otpLength + ":QN64-T" + validityStr;
			 	String cvsSuite = "OCRA-1:HOTP-" + algName + "-" + otpLength + ":QN64";
			 	String otpSeedInfo = CommonUtil.generateRandomNumeric(SEED_INFO_LENGTH);
			 	// The seed comes from the fresh seed info and the serial number, so the seed info
			 	// is kept in the record next to the seed derived from it.
			 	byte[] seedByte = generateOtpSeed(serialNumber, otpSeedInfo);
			 	String seed = CryptoUtils.bytesToHex(seedByte);
			 	
			 	OtpData otpData = new OtpData();
			 	otpData.setSerialNumber(serialNumber);
			 	otpData.setOtpLen(otpLength);
			 	otpData.setCrSuite(crSuite);
			 	otpData.setCvsSuite(cvsSuite);
			 	otpData.setSignSuite(signSuite);
			 	otpData.setOtpSeedInfo(otpSeedInfo);
			 	otpData.setSeed(seed);
			 	otpData.setValidity(validity);
			 	otpData.setAlgName(algName);
			 	otpData.setAlgId(algorithm);
			 	otpData.setOtpType(OTP_TYPE_CR);
			 	// Reached only when seed derivation succeeds. The local otpData shadows the field
			 	// and becomes visible through getOtpData only at this point.
			 	setOtpData(otpData);
			 	
			} catch (IllegalStateException ex) {
				LOGGER.info("fn:OtpManagement.generateCRTokenData: Failed to generate seed code.", ex);
				returnCode = ReturnCode.GENERATE_OTP_FAILED;
			}
		}
		return returnCode;
	}
	
	private void setOtpData(OtpData otpData) {
		this.otpData = otpData;
	}
	
	public OtpData getOtpData() {
		return otpData;
	}
	
	public String getReturnMsg(int returnCode) {
		return ReturnCode.returnMessage(returnCode);
	}
	
	
	/**
	 * Puts the seed info before the serial number and passes the characters to CryptoUtils.pbkdf2
	 * with the fixed salt and the constants 1348 and 20.
	 */
	private byte[] generateOtpSeed(String token_sn, String otp_seed_info) {
		String rawSeed = otp_seed_info.concat(token_sn);
		return CryptoUtils.pbkdf2(rawSeed.toCharArray(), SEED_SALT, 1348, 20);
	}

}
