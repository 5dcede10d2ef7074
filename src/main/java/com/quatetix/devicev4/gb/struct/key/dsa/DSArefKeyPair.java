/*
 * Pairs a DSA public and private key through their interfaces, so either Lite or Ex fits; nothing
 * checks that the two share a layout.
 */
package com.quatetix.devicev4.gb.struct.key.dsa;

import com.quatetix.devicev4.gb.struct.key.IDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IDSArefPublicKey;

/**
 * A DSA public key and its private key, in the Lite or Ex layout.
 */
public class DSArefKeyPair {

    private final IDSArefPublicKey publicKey;

    private final IDSArefPrivateKey privateKey;

    public DSArefKeyPair(IDSArefPublicKey publicKey, IDSArefPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public IDSArefPublicKey getPublicKey() {
        return publicKey;
    }

    public IDSArefPrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public String toString() {
        // The platform line separator puts each key on its own line; a null key prints as null.
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey;
    }
}
