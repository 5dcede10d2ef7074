/*
 * Carries the key algorithm, public key, private key and certificate strings that
 * SvsHardService.certData reads from its response. Each setter returns this, so calls can be
 * chained.
 */
package com.quatetix.sdk.svs.response;

public class CommonCertVO {
    private String keyAlg;
    private String publicKey;
    private String privateKey;
    private String cert;

    public String getKeyAlg() {
        return keyAlg;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getCert() {
        return cert;
    }

    /**
     * Setters return the same instance rather than void, which lets them be chained after
     * construction.
     */
    public CommonCertVO setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
        return this;
    }

    public CommonCertVO setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public CommonCertVO setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public CommonCertVO setCert(String cert) {
        this.cert = cert;
        return this;
    }

}
