package com.quatetix.devicev4.gb.struct.key;

/**
 * A DSA private key in the Lite or Ex layout.
 */
public interface IDSArefPrivateKey extends IKeyPair {

    /**
     * Key length in bits (the length of p for DSA).
     */
    int getBits();
}
