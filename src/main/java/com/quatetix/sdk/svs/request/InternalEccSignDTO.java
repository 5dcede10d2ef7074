/*
 * Signing request that names a container for the key instead of carrying key material; setters
 * return this for chaining, key usage defaults to SIGN (alternative ENCRYPT) and the hash
 * algorithm to SM3.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class InternalEccSignDTO {
    private String containerName;
    /**
     * 签名SIGN
     * 加密ENCRYPT
     */
    private String keyUsage = "SIGN";
    private String hashAlgorithm = "SM3";
    private String inData;

    public InternalEccSignDTO setContainerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    public InternalEccSignDTO setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
        return this;
    }

    public InternalEccSignDTO setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public InternalEccSignDTO setInData(String inData) {
        this.inData = inData;
        return this;
    }
}
