/*
 * Holds an ECDSA public and private key together as given; nothing checks that their curve types
 * agree.
 */
package com.quatetix.devicev4.gb.struct.key.ecdsa;

/**
 * An ECDSA public key and its private key.
 */
public class ECDSArefKeyPair {

    private final ECDSArefPublicKey publicKey;

    private final ECDSArefPrivateKey privateKey;

    public ECDSArefKeyPair(ECDSArefPublicKey publicKey, ECDSArefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public ECDSArefPublicKey getPublicKey() {
        return publicKey;
    }

    public ECDSArefPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        // The platform line separator puts each key on its own line; a null key prints as null.
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey;
    }
}
