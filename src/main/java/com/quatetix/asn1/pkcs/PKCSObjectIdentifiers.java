package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * BouncyCastle's PKCS identifiers plus the EC public key algorithm the SM2 keys are encoded under.
 */
public interface PKCSObjectIdentifiers extends org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {
    ASN1ObjectIdentifier ecPublicKey = X9ObjectIdentifiers.id_ecPublicKey;
}
