package com.quatetix.pkix.pkcs.jcajce;

import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.pkix.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;

import java.security.PrivateKey;

public class JcaPKCS8EncryptedPrivateKeyInfoBuilder extends PKCS8EncryptedPrivateKeyInfoBuilder {
    public JcaPKCS8EncryptedPrivateKeyInfoBuilder(PrivateKey privateKey) {
        // The JCA key is re-read from its own encoded bytes as a PrivateKeyInfo.
        super(PrivateKeyInfo.getInstance(privateKey.getEncoded()));
    }
}
