/*
 * Groups a DilithiumRefPublicKey and a DilithiumRefPrivateKey in one mutable holder; the keys come
 * from the two-argument constructor or the setters, and are stored as given with no check that
 * their security levels match.
 */
package com.quatetix.devicev4.gb.struct.key.dilithium;

public class DilithiumRefKeyPair {
    private DilithiumRefPublicKey publicKey;
    private DilithiumRefPrivateKey privateKey;

    public DilithiumRefKeyPair(DilithiumRefPublicKey publicKey, DilithiumRefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Leaves both keys null until the setters are called.
     */
    public DilithiumRefKeyPair() {
    }

    public DilithiumRefPublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(DilithiumRefPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public DilithiumRefPrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(DilithiumRefPrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
