/*
 * Verification request holding the input data, the signature and a certificate in place of a bare
 * public key; setters chain by returning this, and hashAlg starts as SM3.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class ExternalEccVerifyByCertDTO {

    /**
     * SM3
     */
    private String hashAlg = "SM3";
    private String inData;
    private String cert;
    private String signData;

    public ExternalEccVerifyByCertDTO setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
        return this;
    }

    public ExternalEccVerifyByCertDTO setInData(String inData) {
        this.inData = inData;
        return this;
    }

    public ExternalEccVerifyByCertDTO setCert(String cert) {
        this.cert = cert;
        return this;
    }

    public ExternalEccVerifyByCertDTO setSignData(String signData) {
        this.signData = signData;
        return this;
    }
}
