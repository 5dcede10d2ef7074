package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.util.BytesUtil;

/**
 * An SM9 encryption master key pair and its pairG, the precomputed pairing of the master public key
 * as the device returned it.
 */
public class SM9refEncMasterKeyPair {

    private final SM9refEncMasterPublicKey publicKey;

    private final SM9refEncMasterPrivateKey privateKey;

    private final byte[] pairG;

    public SM9refEncMasterKeyPair(SM9refEncMasterPublicKey publicKey, SM9refEncMasterPrivateKey privateKey,
                                 byte[] pairG) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.pairG = pairG;
    }

    public SM9refEncMasterPublicKey getPublicKey() {
        return publicKey;
    }

    public SM9refEncMasterPrivateKey getPrivateKey() {
        return privateKey;
    }

    public byte[] getPairG() {
        return pairG;
    }

    @Override
    public String toString() {
        String nl = System.getProperty("line.separator");
        return "publicKey: " + publicKey + nl + "privateKey: " + privateKey + nl + "pairG: "
                + BytesUtil.bytes2hex(pairG) + nl;
    }
}
