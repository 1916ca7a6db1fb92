/*
 * Tests OtpManagement provisioning: the default CR token call must fill fixed suites, a 40-digit
 * uppercase hex seed and 10-digit seed info, and each invalid argument to generateCRTokenData must
 * map to its own code from 1002 to 1006 with a matching message.
 */
package otp.secumetric.otp.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsanix.otp.OtpData;

import org.junit.Test;

public class OtpManagementTest {

	@Test
	public void provisionsCRTokenFromDefaults() {
		OtpManagement management = new OtpManagement();
		assertEquals(0, management.getCRTokenData("SN0001"));
		OtpData data = management.getOtpData();
		assertEquals("OCRA-1:HOTP-HmacSHA512-6:QN06-T1M", data.getCrSuite());
		assertEquals("OCRA-1:HOTP-HmacSHA512-6:QN64-T1M", data.getSignSuite());
		assertEquals("OCRA-1:HOTP-HmacSHA512-6:QN64", data.getCvsSuite());
		assertTrue(data.getSeed(), data.getSeed().matches("[0-9A-F]{40}"));
		assertTrue(data.getOtpSeedInfo(), data.getOtpSeedInfo().matches("[0-9]{10}"));

		// A second instance provisioning SN0002 must leave the first instance's data at SN0001, so
		// the data is held per instance, not shared.
		assertEquals(0, new OtpManagement().getCRTokenData("SN0002"));
		assertEquals("SN0001", management.getOtpData().getSerialNumber());
	}

	@Test
	public void rejectsInvalidInput() {
		OtpManagement management = new OtpManagement();
		assertEquals(1002, management.generateCRTokenData(0, OtpManagement.ALG_HMAC_SHA1, 60000, "SN0001"));
		assertEquals(1003, management.generateCRTokenData(6, 3, 60000, "SN0001"));
		assertEquals(1004, management.generateCRTokenData(6, OtpManagement.ALG_HMAC_SHA1, 0, "SN0001"));
		assertEquals(1005, management.generateCRTokenData(6, OtpManagement.ALG_HMAC_SHA1, 60000, ""));
		// The 16-character serial is rejected for its length, unlike the empty one at 1005;
		// algorithm 3 is not one of the accepted constants.
		assertEquals(1006, management.generateCRTokenData(6, OtpManagement.ALG_HMAC_SHA1, 60000, "0123456789ABCDEF"));
		assertEquals("Invalid Input. Invalid OTP length.", management.getReturnMsg(1002));
		assertEquals("Invalid Input. Invalid algorithm.", management.getReturnMsg(1003));
		assertEquals("Invalid Input. Invalid validity.", management.getReturnMsg(1004));
		assertEquals("Invalid Input. Invalid serial number.", management.getReturnMsg(1005));
		assertEquals("Invalid Input. Invalid serial number length.", management.getReturnMsg(1006));
	}
}
