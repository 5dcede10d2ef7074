/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.cert;

import cn.com.tass.jce.castle.tc.asn1.x500.X500Name;
import cn.com.tass.jce.castle.tc.asn1.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.operator.ContentSigner;

public class X509v3CertificateBuilder extends org.bouncycastle.cert.X509v3CertificateBuilder {

    public X509v3CertificateBuilder(X500Name issuer, BigInteger serial, Date notBefore, Date notAfter,
            X500Name subject, SubjectPublicKeyInfo publicKeyInfo) {
        super(issuer, serial, notBefore, notAfter, subject, publicKeyInfo);
    }

    @Override
    public X509CertificateHolder build(ContentSigner signer) {
        return new X509CertificateHolder(super.build(signer).toASN1Structure());
    }
}
