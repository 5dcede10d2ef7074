package com.quatetix.devicev4.gb.struct.key.ecdsa;

/**
 * ECDSA private key: bits(4) curvetype(4) D[72] = 80 bytes, D big-endian and right-aligned.
 * Curve types as in ECDSArefPublicKey.
 */
public class ECDSArefPrivateKey extends ECDSArefKeyBase {

    private static final int D = 2;

    public ECDSArefPrivateKey() {
        super("D");
    }

    /**
     * d longer than 72 bytes must carry only zeros in front.
     */
    public ECDSArefPrivateKey(int bits, int curvetype, byte[] d) {
        this();
        setHeader(bits, curvetype);
        fitBytes(D, d);
    }

    public byte[] getD() {
        return bytes(D);
    }
}
