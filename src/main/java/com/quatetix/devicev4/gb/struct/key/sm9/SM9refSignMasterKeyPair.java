package com.quatetix.devicev4.gb.struct.key.sm9;

import com.quatetix.devicev4.util.BytesUtil;

/**
 * An SM9 sign master key pair and its pairG, the precomputed pairing of the master public key
 * as the device returned it.
 */
public class SM9refSignMasterKeyPair {

    private final SM9refSignMasterPublicKey publicKey;

    private final SM9refSignMasterPrivateKey privateKey;

    private final byte[] pairG;

    public SM9refSignMasterKeyPair(SM9refSignMasterPublicKey publicKey, SM9refSignMasterPrivateKey privateKey,
                                  byte[] pairG) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.pairG = pairG;
    }

    public SM9refSignMasterPublicKey getPublicKey() {
        return publicKey;
    }

    public SM9refSignMasterPrivateKey getPrivateKey() {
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
