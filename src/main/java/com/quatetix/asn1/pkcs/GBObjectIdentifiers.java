package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers of the GB/GM algorithms, under the GM arc 1.2.156.10197.1.
 */
public interface GBObjectIdentifiers {
    ASN1ObjectIdentifier sm_alg = new ASN1ObjectIdentifier("1.2.156.10197.1");
    ASN1ObjectIdentifier sm1 = sm_alg.branch("102");
    ASN1ObjectIdentifier ssf33 = sm_alg.branch("103");
    ASN1ObjectIdentifier sm4 = sm_alg.branch("104");
    /** Not assigned in the GM arc; this project's own choice under the block cipher numbers. */
    ASN1ObjectIdentifier sm7 = sm_alg.branch("105");
    /** The SM2 curve (sm2p256v1). */
    ASN1ObjectIdentifier sm2 = sm_alg.branch("301");
}
