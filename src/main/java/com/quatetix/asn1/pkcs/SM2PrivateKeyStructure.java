package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * SM2 private key structure (the ECPrivateKey layout of RFC 5915), kept as the parsed sequence.
 */
public class SM2PrivateKeyStructure extends ASN1Object {
    private final ASN1Sequence seq;

    public SM2PrivateKeyStructure(ASN1Sequence seq) {
        this.seq = seq;
    }

    public ASN1Primitive toASN1Primitive() {
        return seq;
    }
}
