/*
 * Holds the integer result codes that the generators leave in returnCode, and maps each code to a
 * short message. The codes are grouped by thousands: 0 for success, 0x3E8–0x3EE (1000–1006) for
 * generation and input checks, 0x7D0 and 0x7D1 (2000, 2001) for verification, 0xBB8 (3000) for
 * challenge-response suites and 0xFA0 (4000) for sign suites.
 */
package com.calsanix.otp;

/**
 * The class is final and has only static members, so it is used without an instance.
 */
public final class ReturnCode
{
    ///SUCCESS code
    public static final int SUCCESS                     = 0x0000;

    ///GENERATION Error code
    public static final int INVALID_INPUT               = 0x3E9;
    /**
     * The input-check codes run 1001 to 1006, just above GENERATE_OTP_FAILED at 1000.
     */
    public static final int INVALID_OTP_LENGTH          = 0x3EA;
    public static final int INVALID_ALGORITHM           = 0x3EB;
    public static final int INVALID_VALIDITY            = 0x3EC;
    public static final int INVALID_SERIAL_NUMBER       = 0x3ED;
    public static final int INVALID_SERIAL_NUMBER_LENGTH= 0x3EE;

    ///GENERATION Error code
    public static final int GENERATE_OTP_FAILED         = 0x3E8;

    ///Verification Error code
    public static final int VERIFY_INVALID_OTP          = 0x7D0;
    public static final int VERIFY_OUT_OF_SYNC          = 0x7D1;

    ///Challege/Response Error code
    public static final int CR_INVALID_SUITE            = 0x0BB8;

    ///Sign Error code
    public static final int SIGN_INVALID_SUITE          = 0x0FA0;

    /**
     * A plain switch lookup. Any code not listed here falls to default and gets an empty string
     * rather than an exception, so an empty message means the code is unknown.
     */
    public static String returnMessage(int returnCode)
    {
        switch(returnCode)
        {
            case SUCCESS:
                return "Successful";
            case GENERATE_OTP_FAILED:
                return "Generate OTP failed";
            case INVALID_INPUT:
                return "Invalid Input";
            case INVALID_OTP_LENGTH:
                return "Invalid Input. Invalid OTP length.";
            case INVALID_ALGORITHM:
                return "Invalid Input. Invalid algorithm.";
            case INVALID_VALIDITY:
                return "Invalid Input. Invalid validity.";
            case INVALID_SERIAL_NUMBER:
                return "Invalid Input. Invalid serial number.";
            case INVALID_SERIAL_NUMBER_LENGTH:
                return "Invalid Input. Invalid serial number length.";
            case VERIFY_INVALID_OTP:
                return "Invalid OTP";
            case VERIFY_OUT_OF_SYNC:
                return "Token out of sync";
            case CR_INVALID_SUITE:
                return "Invalid CR suite";
            case SIGN_INVALID_SUITE:
                return "Invalid sign suite";
            default:
                return "";
        }
    }
}
