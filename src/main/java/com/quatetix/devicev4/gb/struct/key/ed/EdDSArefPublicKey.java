package com.quatetix.devicev4.gb.struct.key.ed;

/**
 * EdDSA public key: bits(4) curveType(4) key[32] = 40 bytes; key is the encoded point A as RFC
 * 8032 defines it. Curve type 1 is Ed25519.
 */
public class EdDSArefPublicKey extends EdDSArefKeyBase {

    public EdDSArefPublicKey() {
    }

    /**
     * key must be 32 bytes.
     */
    public EdDSArefPublicKey(int bits, int curveType, byte[] key) {
        super(bits, curveType, key);
    }
}
