/*
 * Verification request holding input data, signed data and client certificate data together;
 * setters return this so they chain, and hashAlgorithm starts as SM3. Field names differ from
 * ExternalEccVerifyByCertDTO (signedData versus signData, clientCertData versus cert), so the two
 * are not interchangeable.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class ExternalEccVerifySignAndCertInfoDTO {
    /**
     * SM3
     */
    private String hashAlgorithm = "SM3";
    private String inData;
    private String signedData;
    private String clientCertData;

    public ExternalEccVerifySignAndCertInfoDTO setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
        return this;
    }

    public ExternalEccVerifySignAndCertInfoDTO setInData(String inData) {
        this.inData = inData;
        return this;
    }

    public ExternalEccVerifySignAndCertInfoDTO setSignedData(String signedData) {
        this.signedData = signedData;
        return this;
    }

    public ExternalEccVerifySignAndCertInfoDTO setClientCertData(String clientCertData) {
        this.clientCertData = clientCertData;
        return this;
    }
}
