/*
 * Pairs an RSA public and private key through their interfaces, so either Lite or Ex fits; nothing
 * checks that the two share a layout or modulus.
 */
package com.quatetix.devicev4.gb.struct.key.rsa;

import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;

/**
 * An RSA public key and its private key, in the Lite or Ex layout.
 */
public class RSArefKeyPair {

    private final IRSArefPublicKey publicKey;

    private final IRSArefPrivateKey privateKey;

    public RSArefKeyPair(IRSArefPublicKey publicKey, IRSArefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public IRSArefPublicKey getPublicKey() {
        return publicKey;
    }

    public IRSArefPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        // The platform line separator puts each key on its own line; a null key prints as null.
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey;
    }
}
