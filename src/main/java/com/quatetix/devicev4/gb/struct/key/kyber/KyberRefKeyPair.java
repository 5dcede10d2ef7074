/*
 * Groups a KyberRefPublicKey and a KyberRefPrivateKey in one mutable holder, filled by the
 * two-argument constructor or by the setters, with no check that the two keys agree on security
 * level.
 */
package com.quatetix.devicev4.gb.struct.key.kyber;

public class KyberRefKeyPair {
    private KyberRefPublicKey publicKey;
    private KyberRefPrivateKey privateKey;

    public KyberRefKeyPair(KyberRefPublicKey publicKey, KyberRefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Leaves both keys null until the setters are called.
     */
    public KyberRefKeyPair() {
    }

    public KyberRefPublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(KyberRefPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public KyberRefPrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(KyberRefPrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
