/*
 * Holds a parsed certificate as its 79-byte to-be-signed part plus a 64-byte signature, and
 * converts between that split form and the flat 143-byte encoding.
 */
package com.quatetix.jcajce.provider.asymmetric.gdj081;

import org.bouncycastle.util.Arrays;

public class GDJ081V1Certificate {

    private GDJ081V1TBSCertificate tbs;
    private byte[] signature;

    public GDJ081V1Certificate(byte[] tbs, byte[] signature) {
        this.tbs = new GDJ081V1TBSCertificate(tbs);
        this.signature = signature;
    }

    public GDJ081V1Certificate(byte[] data) {
        if (data.length != 143) {
            throw new IllegalArgumentException("Cert legnth should be 143");
        }
        // Bytes 0-78 are the TBS part, whose own constructor checks its length and version byte;
        // bytes 79-142 are the signature.
        tbs = new GDJ081V1TBSCertificate(Arrays.copyOfRange(data, 0, 79));
        signature = Arrays.copyOfRange(data, 79, 143);
    }

    public GDJ081V1TBSCertificate getTbs() {
        return tbs;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] encode() {
        byte[] data = new byte[143];
        System.arraycopy(tbs.encode(), 0, data, 0, 79);
        System.arraycopy(signature, 0, data, 79, 64);
        return data;
    }

}
