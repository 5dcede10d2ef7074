/*
 * Signing request that carries the key pair itself rather than naming a container; setters return
 * this for chaining, and the hash algorithm stays SM3 unless setHashAlgorithm replaces it.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class ExternalEccSignDTO {
    private String privateKey;
    private String publicKey;
    private String hashAlgorithm = "SM3";
    private String inData;

    public ExternalEccSignDTO setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public ExternalEccSignDTO setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public ExternalEccSignDTO setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public ExternalEccSignDTO setInData(String inData) {
        this.inData = inData;
        return this;
    }
}
