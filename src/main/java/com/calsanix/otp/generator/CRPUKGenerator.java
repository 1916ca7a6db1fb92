/*
 * Wraps a fresh CROTPGenerator to compute a challenge-response code from this object's own inputs
 * plus the key and drift count it inherits. Callers set the challenge, suite, counter, password,
 * session info and an optional digit count, then call generate. generate copies these across,
 * stamps the current time in milliseconds and returns the inner generator's result.
 */
package com.calsanix.otp.generator;

import com.calsanix.otp.ReturnCode;
import com.calsanix.otp.verifier.Verifier;

import org.apache.log4j.Logger;

public class CRPUKGenerator extends Verifier
{
    private final static Logger LOGGER = Logger.getLogger(CRPUKGenerator.class);
    private String challenge;
    private String crSuite;
    private String counter;
    private String password;
    private String sessionInfo;
    /**
     * -1 leaves the digit count to the suite, and any value of 0 or more overrides it in the inner
     * generator.
     */
    private int codeDigits = -1;

    public void setChallenge(String challenge) {
        this.challenge      = challenge;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setCrSuite(String crSuite) {
        this.crSuite        = crSuite;
    }

    public String getCrSuite() {
        return crSuite;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter        = counter;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password       = password;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(String sessionInfo) {
        this.sessionInfo    = sessionInfo;
    }

    public void setCodeDigits(int codeDigits) {
        this.codeDigits     = codeDigits;
    }

    /**
     * A new generator per call means its padding of the counter, challenge and other inputs never
     * alters these fields. An empty returned string means the inner generate failed.
     */
    public String generate() {
        returnCode          = ReturnCode.SUCCESS;
        long currentTime    = 0;
        CROTPGenerator generator = new CROTPGenerator();

        generator.setKey(this.key);
        generator.setChallenge(challenge);
        generator.setCounter(counter);
        generator.setPassword(password);
        generator.setSessionInfo(sessionInfo);
        generator.setSuite(crSuite);
        currentTime         = System.currentTimeMillis();
        generator.setTime(currentTime);
        generator.setDriftCount(this.driftCount);
        generator.setCodeDigits(this.codeDigits);
        return generator.generate();
    }

    @Override
    public int verify() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
