/*
 * Encodes a public-key parameter object as an X.509 SubjectPublicKeyInfo, choosing the layout by
 * its runtime type. SM2 keys get the ecPublicKey algorithm with the sm2 curve OID as its
 * parameter, and their point W is encoded by SM2PublicKeyStructure. RSA keys get rsaEncryption
 * with a PKCS#1 RSAPublicKey of modulus and exponent, and other types raise IOException.
 */
package com.quatetix.crypto.util;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import com.quatetix.crypto.params.AsymmetricKeyParameter;
import com.quatetix.crypto.params.RSAKeyParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;

/**
 * SubjectPublicKeyInfo of this provider's public key parameters (SM2 on the sm2 curve OID, RSA).
 */
public class SubjectPublicKeyInfoFactory {

    public static SubjectPublicKeyInfo createSubjectPublicKeyInfo(AsymmetricKeyParameter publicKey) throws IOException {
        if (publicKey instanceof SM2KeyParameters) {
            SM2KeyParameters key = (SM2KeyParameters) publicKey;
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.ecPublicKey, GBObjectIdentifiers.sm2),
                    new SM2PublicKeyStructure(key.getW()).getPublicKey());
        } else if (publicKey instanceof RSAKeyParameters) {
            RSAKeyParameters key = (RSAKeyParameters) publicKey;
            // The rsaEncryption identifier carries an explicit DER NULL as its parameters rather
            // than omitting them.
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getExponent()));
        }
        // A null argument fails both instanceof tests, and then getClass throws
        // NullPointerException here, not IOException.
        throw new IOException("key parameters not recognised: " + publicKey.getClass().getName());
    }
}
