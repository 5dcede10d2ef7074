/*
 * Wraps the Bouncy Castle PKCS#10 request builder so it can start from an asymmetric key
 * parameter. The subject name passes through unchanged, and the key is converted to
 * SubjectPublicKeyInfo before the superclass takes over.
 */
package com.quatetix.pkix.pkcs.bc;

import org.bouncycastle.asn1.x500.X500Name;
import com.quatetix.crypto.params.AsymmetricKeyParameter;
import com.quatetix.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

import java.io.IOException;

public class BcPKCS10CertificationRequestBuilder extends PKCS10CertificationRequestBuilder {
    public BcPKCS10CertificationRequestBuilder(X500Name subject, AsymmetricKeyParameter publicKey) throws IOException {
        super(subject, SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey));
    }
}
