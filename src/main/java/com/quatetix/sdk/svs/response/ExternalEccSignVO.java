/*
 * Holds the Base64 SM2 signature returned by externalEccSign. The setter returns this for
 * chaining.
 */
package com.quatetix.sdk.svs.response;

public class ExternalEccSignVO {
    /**
     * SM2 签名值(ByBase64)
     */
    private String signature;

    public String getSignature() {
        return signature;
    }

    public ExternalEccSignVO setSignature(String signature) {
        this.signature = signature;
        return this;
    }
}
