/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.cert;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateHolder extends org.bouncycastle.cert.X509CertificateHolder {

    private static final long serialVersionUID = 1L;

    public X509CertificateHolder(Certificate certificate) {
        super(certificate);
    }
}
