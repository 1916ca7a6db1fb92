/*
 * Mutable bean that carries one token's settings between parts of the program: identity, suite
 * strings, code length and algorithm choice, validity and seed material. Every field starts null,
 * and each getter returns exactly what its setter stored, with no checks, conversion or defaults.
 */
package com.calsanix.otp;

public class OtpData
{
    private String serialNumber;
    private String otpSeedInfo;
    private String signSuite;
    private String cvsSuite;
    private String crSuite;
    /**
     * The numeric fields are boxed, so null marks a value that was never set. Unboxing one of them
     * into an int or long while it is still null throws NullPointerException.
     */
    private Integer otpType;
    private Integer otpLen;
    private String algName;
    private Integer algId;
    private Long validity;
    private String seed;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Integer getOtpType() {
        return otpType;
    }

    public void setOtpType(Integer otpType) {
        this.otpType = otpType;
    }

    public String getSignSuite() {
        return signSuite;
    }

    public void setSignSuite(String signSuite) {
        this.signSuite = signSuite;
    }

    public String getCvsSuite() {
        return cvsSuite;
    }

    public void setCvsSuite(String cvsSuite) {
        this.cvsSuite = cvsSuite;
    }

    public String getCrSuite() {
        return crSuite;
    }

    public void setCrSuite(String crSuite) {
        this.crSuite = crSuite;
    }

    public Integer getOtpLen() {
        return otpLen;
    }

    public void setOtpLen(Integer otpLen) {
        this.otpLen = otpLen;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }

    public Integer getAlgId() {
        return algId;
    }

    public void setAlgId(Integer algId) {
        this.algId = algId;
    }

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public String getOtpSeedInfo() {
        return otpSeedInfo;
    }

    public void setOtpSeedInfo(String otpSeedInfo) {
        this.otpSeedInfo = otpSeedInfo;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }
}
