/*
 * Defines object identifiers under the arc 1.2.156.10197.2, with one child arc per post-quantum
 * scheme: 0 for Dilithium, 1 for SPHINCS+, 2 for Falcon and 3 for Kyber. The hash-combined
 * signature identifiers sit one level deeper, using suffixes 4, 5 and 6 alongside SHA-256, SHA-384
 * and SHA-512.
 */
package com.quatetix.asn1.postquantum;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface PQObjectIdentifiers {
    // 1.2.156.10197.2
    ASN1ObjectIdentifier postQuantum = new ASN1ObjectIdentifier("1.2.156.10197.2");

    ASN1ObjectIdentifier dilithium = postQuantum.branch("0");
    /**
     * Resolves to 1.2.156.10197.2.0.4, and sha512WithDilithium resolves to 1.2.156.10197.2.0.6.
     */
    ASN1ObjectIdentifier sha256WithDilithium = dilithium.branch("4");
    ASN1ObjectIdentifier sha384WithDilithium = dilithium.branch("5");
    ASN1ObjectIdentifier sha512WithDilithium = dilithium.branch("6");

    ASN1ObjectIdentifier sphincsPlus = postQuantum.branch("1");
    ASN1ObjectIdentifier sha256WithSphincsPlus = sphincsPlus.branch("4");
    ASN1ObjectIdentifier sha384WithSphincsPlus = sphincsPlus.branch("5");
    ASN1ObjectIdentifier sha512WithSphincsPlus = sphincsPlus.branch("6");

    ASN1ObjectIdentifier falcon = postQuantum.branch("2");
    ASN1ObjectIdentifier sha256WithFalcon = falcon.branch("4");
    ASN1ObjectIdentifier sha512WithFalcon = falcon.branch("6");

    /**
     * Only the base arc 1.2.156.10197.2.3 is defined for this scheme, with no child identifiers.
     */
    ASN1ObjectIdentifier kyber = postQuantum.branch("3");
}
