/*
 * Verification request built from a caller-supplied public key, input data and signed data, with
 * chaining setters. Unlike the sibling request types, hashAlgorithm has no default and stays null
 * until setHashAlgorithm is called.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class ExternalEccVerifySignDTO {
    private String publicKey;
    private String hashAlgorithm;
    private String inData;
    private String signedData;

    public ExternalEccVerifySignDTO setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public ExternalEccVerifySignDTO setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public ExternalEccVerifySignDTO setInData(String inData) {
        this.inData = inData;
        return this;
    }

    public ExternalEccVerifySignDTO setSignedData(String signedData) {
        this.signedData = signedData;
        return this;
    }
}
