package com.quatetix.devicev4.gb.struct.key;

/**
 * An RSA public key in the Lite or Ex layout.
 */
public interface IRSArefPublicKey extends IKeyPair {

    /**
     * Modulus length in bits.
     */
    int getBits();
}
