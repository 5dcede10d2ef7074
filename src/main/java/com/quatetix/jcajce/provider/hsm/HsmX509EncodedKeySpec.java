package com.quatetix.jcajce.provider.hsm;

import java.security.spec.X509EncodedKeySpec;

/**
 * A X509 encoded key bound to one HSM (hsmIP null for any).
 */
public class HsmX509EncodedKeySpec extends X509EncodedKeySpec {
    private String hsmIP;

    public HsmX509EncodedKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }

    public HsmX509EncodedKeySpec(byte[] encodedKey, String hsmIP) {
        super(encodedKey);
        this.hsmIP = hsmIP;
    }

    public String getHsmIP() {
        return hsmIP;
    }
}
