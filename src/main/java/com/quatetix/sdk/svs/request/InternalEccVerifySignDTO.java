/*
 * Verification request addressed by container name, holding the input data and the signed data to
 * check; setters return this so calls chain.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class InternalEccVerifySignDTO {
    private String containerName;

    /**
     * Defaults match InternalEccSignDTO, key usage SIGN and hash SM3, so a request given only
     * containerName, inData and signedData uses the same settings as a default signing request.
     */
    private String keyUsage = "SIGN";
    private String hashAlgorithm = "SM3";
    private String inData;
    private String signedData;

    public InternalEccVerifySignDTO setContainerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    public InternalEccVerifySignDTO setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
        return this;
    }

    public InternalEccVerifySignDTO setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public InternalEccVerifySignDTO setInData(String inData) {
        this.inData = inData;
        return this;
    }

    public InternalEccVerifySignDTO setSignedData(String signedData) {
        this.signedData = signedData;
        return this;
    }
}
