/*
 * Estimates how many validity steps a token has drifted from the server by regenerating codes at
 * shifted steps and comparing them with codes the user entered. Two different codes are treated as
 * consecutive and searched as a pair, while two equal codes are searched as a single code. Both
 * methods return -5000 when the codes differ in length or nothing matches inside the sync window.
 */
package com.calsanix.otp.util;

import com.calsanix.otp.generator.CROTPGenerator;
import com.calsanix.otp.generator.TOTPGenerator;

public class TokenUtils
{
	public static int calculateTOTPDriftCount(String key,
			String algorithm, String inPrevOtp, String inCurrentOtp,
			long validity, int syncWindow)
	{

		int returndriftCount = -5000;
		int driftCount = 0;
		if (inCurrentOtp.length() != inPrevOtp.length())
		{
			return returndriftCount;
		}

		if (!inCurrentOtp.equals(inPrevOtp))
		{
			String sysPrevOtp;
			String sysCurrentOtp;
			String currentPrevOtp;
			String currentFutureOtp;
			long otpTime;

			// One clock reading anchors every generated code, so all steps line up on the same
			// boundaries.
			long systemTime = System.currentTimeMillis();
			TOTPGenerator generator = new TOTPGenerator();
			generator.setAlgorithm(algorithm);
			generator.setCodeDigits(inCurrentOtp.length());
			generator.setKey(key);
			generator.setValidity(validity);
			generator.setTime(systemTime);

			sysCurrentOtp = generator.generate();
			currentFutureOtp = sysCurrentOtp;

			otpTime = systemTime - (validity * 1);
			generator.setTime(otpTime);

			sysPrevOtp = generator.generate();
			currentPrevOtp = sysPrevOtp;

			// search for two consecutive codes matching the given pair,
			// first at the current time, then stepping into past and future
			for (int i = 1; i <= syncWindow; i++)
			{
				// At i=1 this compares against the system's own previous and current codes, which
				// means drift 0.
				if (sysPrevOtp.equals(inPrevOtp)
						&& sysCurrentOtp.equals(inCurrentOtp))
				{
					returndriftCount = driftCount;
					break;
				}

				sysPrevOtp = sysCurrentOtp;
				// Walking backwards: prevOtp is the code i+1 steps back and currentPrevOtp the
				// code i steps back, so i=1 compares codes at t-2v and t-v and yields -1.
				otpTime = systemTime - ((i + 1) * validity);
				generator.setTime(otpTime);
				String prevOtp = generator.generate();
				if (prevOtp.equals(inPrevOtp)
						&& currentPrevOtp.equals(inCurrentOtp))
				{
					driftCount -= i;
					returndriftCount = driftCount;
					break;
				}
				currentPrevOtp = prevOtp;
				// Walking forwards: currentFutureOtp holds the code i-1 steps ahead, so i=1
				// compares codes at t and t+v and yields +1. A syncWindow below 1 runs no
				// iteration and returns -5000.
				otpTime = systemTime + (i * validity);
				generator.setTime(otpTime);
				String futureOtp = generator.generate();
				if (currentFutureOtp.equals(inPrevOtp)
						&& futureOtp.equals(inCurrentOtp))
				{
					driftCount += i;
					returndriftCount = driftCount;
					break;
				}
				currentFutureOtp = futureOtp;
			}
		}
		else
		{
			TOTPGenerator generator = new TOTPGenerator();
			generator.setAlgorithm(algorithm);
			generator.setCodeDigits(inCurrentOtp.length());
			generator.setKey(key);
			generator.setValidity(validity);
			generator.setTime(System.currentTimeMillis());

			// Equal codes cannot be ordered as a pair, so one code is searched from -syncWindow
			// upward, and the most negative matching drift wins.
			for (int i = -syncWindow; i <= syncWindow; i++)
			{
				generator.setDriftCount(i);
				String sysOtp = generator.generate();
				if (sysOtp.equals(inCurrentOtp))
				{
					driftCount = i;
					returndriftCount = driftCount;
					break;
				}
			}
		}

		return returndriftCount;
	}

	public static int calculateCROTPDriftCount(String key,
			String challenge, String crSuite, String otp1, String otp2,
			int syncWindow, long currentTime)
	{
		String sysOtp1 = "";
		String sysOtp2 = "";
		int driftCount = -5000;

		if (otp1.length() != otp2.length())
		{
			return driftCount;
		}

		if (!otp1.equals(otp2))
		{
			CROTPGenerator generator = new CROTPGenerator();
			generator.setChallenge(challenge);
			generator.setKey(key);
			generator.setSuite(crSuite);
			generator.setTime(currentTime);

			// otp1 is expected at drift i and otp2 at drift i+1, and the drift of the later code
			// is returned: a match at i=0 returns 1, and with syncWindow 2 the results range from
			// -1 to 3.
			for (int i = -syncWindow; i <= syncWindow; i++)
			{
				generator.setDriftCount(i);
				sysOtp1 = generator.generate();
				generator.setDriftCount(i + 1);
				sysOtp2 = generator.generate();
				if (sysOtp1.equals(otp1) && sysOtp2.equals(otp2))
				{
					driftCount = i + 1;
					break;
				}
			}
		}
		else
		{
			CROTPGenerator generator = new CROTPGenerator();
			generator.setChallenge(challenge);
			generator.setKey(key);
			generator.setSuite(crSuite);
			generator.setTime(currentTime);

			for (int i = -syncWindow; i <= syncWindow; i++)
			{
				generator.setDriftCount(i);
				sysOtp1 = generator.generate();

				if (sysOtp1.equals(otp1))
				{
					driftCount = i;
					break;
				}
			}
		}

		return driftCount;
	}
}
