package com.quatetix.devicev4.gb.struct.key;

/**
 * A key pair as the raw bytes of its public and private key structures.
 */
public class ByteKeyPair {

    private final byte[] pubKeyData;

    private final byte[] priKeyData;

    public ByteKeyPair(byte[] pubKeyData, byte[] priKeyData) {
        this.pubKeyData = pubKeyData;
        this.priKeyData = priKeyData;
    }

    public byte[] getPubKeyData() {
        return pubKeyData;
    }

    public byte[] getPriKeyData() {
        return priKeyData;
    }
}
