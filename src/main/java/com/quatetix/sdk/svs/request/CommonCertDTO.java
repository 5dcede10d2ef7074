/*
 * Certificate lookup request by container name; each setter returns this so calls chain, key usage
 * defaults to SIGN (alternative ENCRYPT) and format type to X509.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class CommonCertDTO {

    private String containerName;
    /**
     * 签名SIGN
     * 加密ENCRYPT
     */
    private String keyUsage = "SIGN";
    private String formatType = "X509";

    public CommonCertDTO setContainerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    public CommonCertDTO setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
        return this;
    }

    public CommonCertDTO setFormatType(String formatType) {
        this.formatType = formatType;
        return this;
    }
}
