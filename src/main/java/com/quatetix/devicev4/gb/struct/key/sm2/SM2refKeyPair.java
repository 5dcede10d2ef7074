/*
 * Holds an SM2 public and private key together; the references are stored as given, with no copy
 * or check.
 */
package com.quatetix.devicev4.gb.struct.key.sm2;

/**
 * An SM2 public key and its private key.
 */
public class SM2refKeyPair {

    private final SM2refPublicKey publicKey;

    private final SM2refPrivateKey privateKey;

    public SM2refKeyPair(SM2refPublicKey publicKey, SM2refPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public SM2refPublicKey getPublicKey() {
        return publicKey;
    }

    public SM2refPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        // The platform line separator puts each key on its own line; a null key prints as null.
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey;
    }
}
