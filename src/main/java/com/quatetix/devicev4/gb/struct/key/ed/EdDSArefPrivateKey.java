package com.quatetix.devicev4.gb.struct.key.ed;

/**
 * EdDSA private key: bits(4) curveType(4) key[32] = 40 bytes; key is the 32-byte seed as RFC
 * 8032 defines the private key. Curve type 1 is Ed25519.
 */
public class EdDSArefPrivateKey extends EdDSArefKeyBase {

    public EdDSArefPrivateKey() {
    }

    /**
     * key must be 32 bytes.
     */
    public EdDSArefPrivateKey(int bits, int curveType, byte[] key) {
        super(bits, curveType, key);
    }
}
