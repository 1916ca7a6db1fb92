/*
 * Provisions a CR token for SN0001, hands its seed and suite to a CROTPGenerator to make a
 * challenge and a code at the current time, then gives the same seed, suite and challenge to a
 * CROTPVerifier and checks the real code and one wrong code.
 */
import com.calsanix.otp.OtpData;
import com.calsanix.otp.generator.CROTPGenerator;
import com.calsanix.otp.verifier.CROTPVerifier;

import otp.secumetric.otp.management.OtpManagement;

public class Example {
	public static void main(String[] args) {
		OtpManagement management = new OtpManagement();
		int rc = management.getCRTokenData("SN0001");
		System.out.println("Provision: " + rc + " " + management.getReturnMsg(rc));
		OtpData data = management.getOtpData();
		System.out.println("Seed " + data.getSeed() + ", suite " + data.getCrSuite());

		CROTPGenerator generator = new CROTPGenerator();
		generator.setKey(data.getSeed());
		generator.setSuite(data.getCrSuite());
		String challenge = generator.generateChallenge();
		generator.setChallenge(challenge);
		generator.setTime(System.currentTimeMillis());
		String otp = generator.generate();
		System.out.println("Challenge " + challenge + ", code " + otp);

		CROTPVerifier verifier = new CROTPVerifier();
		verifier.setKey(data.getSeed());
		verifier.setCrSuite(data.getCrSuite());
		verifier.setChallenge(challenge);
		verifier.setTimeStep(1);
		// The wrong code never equals the real one: 000000, or 111111 when the real code is
		// 000000.
		for (String code : new String[] { otp, "000000".equals(otp) ? "111111" : "000000" }) {
			verifier.setOtp(code);
			rc = verifier.verify();
			System.out.println("Verify " + code + ": " + rc + " " + verifier.getReturnMessage());
		}
	}
}
