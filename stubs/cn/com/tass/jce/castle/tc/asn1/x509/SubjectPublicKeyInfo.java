/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.tc.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

public class SubjectPublicKeyInfo extends org.bouncycastle.asn1.x509.SubjectPublicKeyInfo {

    private SubjectPublicKeyInfo(ASN1Sequence sequence) {
        super(sequence);
    }

    /** From the DER encoding (byte[]) or an ASN.1 sequence. */
    public static SubjectPublicKeyInfo getInstance(Object obj) {
        return new SubjectPublicKeyInfo(ASN1Sequence.getInstance(obj));
    }
}
