/*
 * Computes a signature code from a colon-separated sign suite, using the same message layout and
 * truncation as CROTPGenerator. The message is the suite bytes, a zero separator, then padded
 * counter, question, password, session and time fields, keyed with the inherited key. Unlike that
 * class it has no digit-count override, so the challenge length and the code length always come
 * from the suite. Outcomes are reported through the inherited returnCode as SUCCESS,
 * SIGN_INVALID_SUITE or GENERATE_OTP_FAILED.
 */
package com.calsanix.otp.generator;

import com.calsanix.otp.ReturnCode;
import com.calsanix.otp.util.CryptoUtils;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.log4j.Logger;

public class SignGenerator extends Generator
{
    private static final Logger LOGGER = Logger.getLogger(SignGenerator.class);
    private static final SecureRandom RANDOM = new SecureRandom();
    private String suite = "";
    private String counter = "";
    private String challenge = "";
    private String password = "";
    private String sessionInfo = "";
    /**
     * Null until generate runs. It then holds the HMAC name derived from the suite, or an empty
     * string if none matched.
     */
    private String algorithm;

    /*
     * Setter and getter
     */
    public String getSuite() {
        return suite;
    }

    public void setSuite(String suite) {
        this.suite = suite;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setSessionInfo(String sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * Returns null with SIGN_INVALID_SUITE for a null suite, a suite without a colon or an unknown
     * class letter. A suite with no Q element returns null while returnCode stays SUCCESS.
     */
    public String generateChallenge() {
        returnCode = ReturnCode.SUCCESS;
        String challenge = null;

        if (null != suite) {
            int lastColonIndex = suite.lastIndexOf(':');
            if (-1 != lastColonIndex) {
                // Only the elements after the last colon are read, split on dashes. "QH10-PSHA1"
                // gives "QH10" and "PSHA1".
                String dataInputString = suite.substring(lastColonIndex + 1);
                String dataInputArray[] = dataInputString.split("-");

                for (String dataInput : dataInputArray) {
                    if (dataInput.toLowerCase().startsWith("q")) {
                        char constraint = dataInput.toLowerCase().charAt(1);
                        // The length comes only from the suite here, so "QH10" asks for 10
                        // characters. A malformed length throws NumberFormatException out of this
                        // method.
                        int length = Integer.parseInt(dataInput.toLowerCase().substring(2));

                        // n gives digits, a gives letters and digits, and h gives 0–9 and A–F. If
                        // several Q elements appear, the last one decides the challenge.
                        switch (constraint) {
                            case 'n':
                                challenge = RandomStringUtils.random(length, 0, 0, false, true, null, RANDOM);
                                break;
                            case 'a':
                                challenge = RandomStringUtils.random(length, 0, 0, true, true, null, RANDOM);
                                break;
                            case 'h':
                                challenge = RandomStringUtils.random(length, 0, 0, false, false, "0123456789ABCDEF".toCharArray(), RANDOM);
                                break;
                            default:
                                returnCode = ReturnCode.SIGN_INVALID_SUITE;
                                LOGGER.debug("fn:SignGenerator.generateChallenge: Invalid sign suite (" + suite + ")");
                                break;
                        }
                    }
                }
            } else {
                returnCode = ReturnCode.SIGN_INVALID_SUITE;
                LOGGER.debug("fn:SignGenerator.generateChallenge: Invalid sign suite (" + suite + ")");
            }
        } else {
            returnCode = ReturnCode.SIGN_INVALID_SUITE;
            LOGGER.debug("fn:SignGenerator.generateChallenge: Suite is not set");
        }

        return challenge;
    }

    /**
     * Returns the padded code. If anything throws, including a null suite or one with fewer than
     * three colon parts, it returns an empty string with GENERATE_OTP_FAILED.
     */
    @Override
    public String generate() {
        returnCode = ReturnCode.SUCCESS;
        String crypto = "";
        String timeFactor = "";
        String result = "";
        try {
            int codeDigits = 0;
            // The sign suite's length in bytes under the default charset. It offsets every field
            // after the separator.
            int signSuiteLength = suite.getBytes().length;
            int counterLength = 0;
            int questionLength = 0;
            int passwordLength = 0;
            int sessionInfoLength = 0;
            int timeStampLength = 0;
            // In "OCRA-1:HOTP-SHA256-8:QA08", these are "HOTP-SHA256-8" and "QA08".
            String cryptoFunction = suite.split(":")[1];
            String dataInput = suite.split(":")[2];

            // Get the crypto function
            if (cryptoFunction.toLowerCase().indexOf("sha1") > 1) {
                crypto = "HmacSHA1";
            }
            // The checks run in sequence and the last match wins. A substring only counts from
            // index 2 onward.
            if (cryptoFunction.toLowerCase().indexOf("sha256") > 1) {
                crypto = "HmacSHA256";
            }
            if (cryptoFunction.toLowerCase().indexOf("sha512") > 1) {
                crypto = "HmacSHA512";
            }

            // Kept for getAlgorithm. The code length on the next line is decoded from the text
            // after the last dash, so "HOTP-SHA256-8" gives 8.
            algorithm = crypto;

            // Get the code digits
            codeDigits = Integer.decode(cryptoFunction.substring(cryptoFunction.lastIndexOf('-') + 1));

            // Adjust counter length
            if (dataInput.toLowerCase().startsWith("c")) {
                // Left-padded to 16 hex digits (8 bytes), only when the data input starts with C.
                // The field keeps the padding afterwards.
                while (counter.length() < 16) {
                    counter = "0" + counter;
                }

                counterLength = 8;
            }

            // Adjust Challenge length
            if (dataInput.toLowerCase().startsWith("q") || dataInput.toLowerCase().contains("-q")) {
                // Zeros go on the right: "1234" becomes "1234" followed by 252 zeros, which then
                // fills 128 bytes.
                while (challenge.length() < 256) {
                    challenge = challenge + "0";
                }

                questionLength = 128;
            }

            // Adjust password length
            if (dataInput.toLowerCase().indexOf("psha1") > 1) {
                // Password hex widths are 40, 64 or 128 digits for PSHA1, PSHA256 or PSHA512,
                // giving 20, 32 or 64 bytes.
                while (password.length() < 40) {
                    password = "0" + password;
                }

                passwordLength = 20;
            }

            if (dataInput.toLowerCase().indexOf("psha256") > 1) {
                while (password.length() < 64) {
                    password = "0" + password;
                }

                passwordLength = 32;
            }

            if (dataInput.toLowerCase().indexOf("psha512") > 1) {
                while (password.length() < 128) {
                    password = "0" + password;
                }

                passwordLength = 64;
            }

            // Adjust sessionInfo length
            if (dataInput.toLowerCase().indexOf("s064") > 1) {
                // Session hex is left-padded to twice the S size, so S064 gives 128 digits.
                while (sessionInfo.length() < 128) {
                    sessionInfo = "0" + sessionInfo;
                }
                sessionInfoLength = 64;
            }

            if (dataInput.toLowerCase().indexOf("s128") > 1) {
                while (sessionInfo.length() < 256) {
                    sessionInfo = "0" + sessionInfo;
                }
                sessionInfoLength = 128;
            }

            if (dataInput.toLowerCase().indexOf("s256") > 1) {
                while (sessionInfo.length() < 512) {
                    sessionInfo = "0" + sessionInfo;
                }
                sessionInfoLength = 256;
            }

            if (dataInput.toLowerCase().indexOf("s512") > 1) {
                while (sessionInfo.length() < 1024) {
                    sessionInfo = "0" + sessionInfo;
                }
                sessionInfoLength = 512;
            }

            if (dataInput.toLowerCase().startsWith("t")
                    || dataInput.toLowerCase().indexOf("-t") > 1) {
                // A leading "T" makes indexOf return -1, so the substring starts at 1. Both "T2H"
                // and "QA08-T2H" give "2H".
                int dashTIndex = dataInput.toLowerCase().indexOf("-t");
                String timeString = dataInput.substring(dashTIndex + 2);

                String number = timeString.substring(0, timeString.length() - 1);
                String unit = timeString.substring(timeString.length() - 1).toUpperCase();

                // Replaces the inherited validity. "2H" yields 2 × 60 × 60 × 1000 = 7200000.
                validity = Long.parseLong(number);
                if (unit.equals("S")) {
                    validity = validity * 1000L;
                } else if (unit.equals("M")) {
                    validity = validity * 60L * 1000L;
                } else if (unit.equals("H")) {
                    validity = validity * 60L * 60L * 1000L;
                }

                // Counts whole validity steps, moved by driftCount steps. With validity 30000,
                // time 90000 and driftCount -1, the step is (90000 − 30000) / 30000 = 2.
                if (time > 0 && validity > 0) {
                    // Calculate Time Factor
                    long temp = (time + (driftCount * validity)) / validity;
                    timeFactor = Long.toHexString(temp).toUpperCase();
                }

                // Eight bytes of time. A non-positive time leaves sixteen zero digits.
                while (timeFactor.length() < 16) {
                    timeFactor = "0" + timeFactor;
                }

                timeStampLength = 8;
            }

            // Get the message
            byte buffer[] = new byte[signSuiteLength + counterLength + questionLength + passwordLength + sessionInfoLength + timeStampLength + 1];
            // The suite is copied first. The zero separator follows at index signSuiteLength,
            // which every later offset skips with +1.
            byte bytes[] = suite.getBytes();
            System.arraycopy(bytes, 0, buffer, 0, bytes.length);

            buffer[bytes.length] = 0;
            if (counterLength > 0) {
                bytes = convertHexToBytes(counter);
                System.arraycopy(bytes, 0, buffer, signSuiteLength + 1, bytes.length);
            }

            if (questionLength > 0) {
                bytes = convertHexToBytes(challenge);
                System.arraycopy(bytes, 0, buffer, signSuiteLength + 1 + counterLength, bytes.length);
            }

            if (passwordLength > 0) {
                bytes = convertHexToBytes(password);
                System.arraycopy(bytes, 0, buffer, signSuiteLength + 1 + counterLength + questionLength, bytes.length);
            }

            if (sessionInfoLength > 0) {
                bytes = convertHexToBytes(sessionInfo);
                System.arraycopy(bytes, 0, buffer, signSuiteLength + 1 + counterLength + questionLength + passwordLength, bytes.length);
            }

            if (timeStampLength > 0) {
                // Convert hex to byte
                bytes = convertHexToBytes(timeFactor);
                System.arraycopy(bytes, 0, buffer, signSuiteLength + 1 + counterLength + questionLength + passwordLength + sessionInfoLength, bytes.length);
            }

            // The key is read as hex and used as the HMAC key.
            bytes = convertHexToBytes(key);

            byte hash[] = CryptoUtils.hmacSha1(crypto, bytes, buffer);
            // The offset is the low nibble of the last hash byte, from 0 to 15; 0x3C gives 12.
            // Bytes 12 to 15 then form the 31-bit value once the top bit is masked.
            int offset = hash[hash.length - 1] & 0X0F;
            long binary = (((hash[offset] & 0X7F) << 24) | ((hash[offset + 1] & 0XFF) << 16)
                    | ((hash[offset + 2] & 0XFF) << 8) | (hash[offset + 3] & 0XFF));
            // The value is reduced by the DIGITS_POWER entry for codeDigits and zero-padded on the
            // left to codeDigits characters.
            long otp = binary % DIGITS_POWER[codeDigits];

            result = Long.toString(otp);
            while (result.length() < codeDigits) {
                result = "0" + result;
            }
        } catch (Exception ex) {
            // result is still empty here, so the caller gets an empty string.
            returnCode = ReturnCode.GENERATE_OTP_FAILED;
            LOGGER.error("fn:SignGenerator.generate", ex);
        }

        return result;
    }
}
