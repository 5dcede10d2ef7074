package com.quatetix.devicev4.gb.struct.key;

/**
 * A DSA public key in the Lite or Ex layout.
 */
public interface IDSArefPublicKey extends IKeyPair {

    /**
     * Key length in bits (the length of p for DSA).
     */
    int getBits();
}
