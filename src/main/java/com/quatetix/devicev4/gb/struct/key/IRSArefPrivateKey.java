package com.quatetix.devicev4.gb.struct.key;

/**
 * An RSA private key in the Lite or Ex layout.
 */
public interface IRSArefPrivateKey extends IKeyPair {

    /**
     * Modulus length in bits.
     */
    int getBits();
}
