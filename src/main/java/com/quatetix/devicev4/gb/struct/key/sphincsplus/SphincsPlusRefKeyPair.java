/*
 * Holds a SPHINCS+ public key and private key together as a mutable pair, built either with both
 * keys or empty and filled in through the setters. Neither the constructor nor the setters check
 * for null or for matching parameters.
 */
package com.quatetix.devicev4.gb.struct.key.sphincsplus;

public class SphincsPlusRefKeyPair {
    private SphincsPlusRefPublicKey publicKey;

    private SphincsPlusRefPrivateKey privateKey;

    public SphincsPlusRefKeyPair(SphincsPlusRefPublicKey publicKey, SphincsPlusRefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public SphincsPlusRefKeyPair() {
    }

    public SphincsPlusRefPublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(SphincsPlusRefPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public SphincsPlusRefPrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(SphincsPlusRefPrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
