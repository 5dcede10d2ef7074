/*
 * Groups a FalconRefPublicKey and a FalconRefPrivateKey in one mutable holder, filled by the
 * two-argument constructor or by the setters, with no check that the two keys agree on security
 * level.
 */
package com.quatetix.devicev4.gb.struct.key.falcon;

public class FalconRefKeyPair {
    private FalconRefPublicKey publicKey;
    private FalconRefPrivateKey privateKey;

    public FalconRefKeyPair(FalconRefPublicKey publicKey, FalconRefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Leaves both keys null until the setters are called.
     */
    public FalconRefKeyPair() {
    }

    public FalconRefPublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(FalconRefPublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public FalconRefPrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(FalconRefPrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
