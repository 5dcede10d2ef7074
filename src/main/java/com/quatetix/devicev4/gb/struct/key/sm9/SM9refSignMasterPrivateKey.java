package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * SM9 sign master private key: bits(4) s[32] = 36 bytes, s big-endian.
 */
public class SM9refSignMasterPrivateKey extends SM9refMasterPrivateKeyBase {

    public SM9refSignMasterPrivateKey() {
    }
}
