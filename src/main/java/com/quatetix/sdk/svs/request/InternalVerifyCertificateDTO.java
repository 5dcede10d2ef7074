/*
 * Certificate check request addressed by container name, with chaining setters; keyUsage has no
 * default here and stays null until set.
 */
package com.quatetix.sdk.svs.request;

import lombok.Getter;

@Getter
public class InternalVerifyCertificateDTO {
    private String containerName;
    private String keyUsage;

    public InternalVerifyCertificateDTO setContainerName(String containerName) {
        this.containerName = containerName;
        return this;
    }

    public InternalVerifyCertificateDTO setKeyUsage(String keyUsage) {
        this.keyUsage = keyUsage;
        return this;
    }
}
