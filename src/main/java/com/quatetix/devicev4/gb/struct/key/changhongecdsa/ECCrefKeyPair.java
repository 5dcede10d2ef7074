/*
 * Holds a GM/T 0018 ECC public and private key together; references are stored as given, with no
 * copy or check.
 */
package com.quatetix.devicev4.gb.struct.key.changhongecdsa;

/**
 * A GM/T 0018 ECC public key and its private key.
 */
public class ECCrefKeyPair {

    private final ECCrefPublicKey publicKey;

    private final ECCrefPrivateKey privateKey;

    public ECCrefKeyPair(ECCrefPublicKey publicKey, ECCrefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public ECCrefPublicKey getPublicKey() {
        return publicKey;
    }

    public ECCrefPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        // The platform line separator puts each key on its own line; a null key prints as null.
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey;
    }
}
