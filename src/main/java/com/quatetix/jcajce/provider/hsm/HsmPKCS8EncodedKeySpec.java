package com.quatetix.jcajce.provider.hsm;

import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A PKCS8 encoded key bound to one HSM (hsmIP null for any).
 */
public class HsmPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec {
    private String hsmIP;

    public HsmPKCS8EncodedKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }

    public HsmPKCS8EncodedKeySpec(byte[] encodedKey, String hsmIP) {
        super(encodedKey);
        this.hsmIP = hsmIP;
    }

    public String getHsmIP() {
        return hsmIP;
    }
}
