/*
 * Holds an EdDSA public and private key together; references are kept as given, without copying or
 * checking that they match.
 */
package com.quatetix.devicev4.gb.struct.key.ed;

/**
 * An EdDSA public key and its private key.
 */
public class EdDSArefKeyPair {

    private final EdDSArefPublicKey publicKey;

    private final EdDSArefPrivateKey privateKey;

    public EdDSArefKeyPair(EdDSArefPublicKey publicKey, EdDSArefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public EdDSArefPublicKey getPublicKey() {
        return publicKey;
    }

    public EdDSArefPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        // The platform line separator puts each key on its own line; a null key prints as null.
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey;
    }
}
