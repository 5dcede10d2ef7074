package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * SM9 encryption user private key, a point of G2: bits(4) xa[32] xb[32] ya[32] yb[32] =
 * 132 bytes, values big-endian.
 */
public class SM9refEncUserPrivateKey extends SM9refG2KeyBase {

    public SM9refEncUserPrivateKey() {
    }
}
