package com.quatetix.devicev4.gb.struct.key.sm9;

/**
 * SM9 encryption master private key: bits(4) s[32] = 36 bytes, s big-endian.
 */
public class SM9refEncMasterPrivateKey extends SM9refMasterPrivateKeyBase {

    public SM9refEncMasterPrivateKey() {
    }
}
