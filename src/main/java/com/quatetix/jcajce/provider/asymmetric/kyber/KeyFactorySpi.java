/*
 * Key factory that turns encoded Kyber keys into JCEKyberPrivateKey and JCEKyberPublicKey objects.
 * Encoded key specs go to the key classes' spec constructors, which try the standard wrapper and
 * then the bare structure. The PrivateKeyInfo and SubjectPublicKeyInfo entry points check the
 * kyber OID here before handing over.
 */
package com.quatetix.jcajce.provider.asymmetric.kyber;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.postquantum.PQObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.util.BaseKeyFactorySpi;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyFactorySpi extends BaseKeyFactorySpi {
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            // Parse errors from the constructor surface as an unchecked IllegalArgumentException,
            // since this branch does not wrap them.
            return new JCEKyberPrivateKey((PKCS8EncodedKeySpec)keySpec);
        }

        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof X509EncodedKeySpec) {
            try {
                return new JCEKyberPublicKey((X509EncodedKeySpec)keySpec);
            } catch (IllegalArgumentException e) {
                // Rewrapped so a malformed public key reaches callers as the checked
                // InvalidKeySpecException rather than an unchecked exception.
                throw new InvalidKeySpecException(e.getMessage(), e);
            }
        }

        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    @Override
    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo) throws IOException {
        AlgorithmIdentifier algId = keyInfo.getPrivateKeyAlgorithm();

        if (PQObjectIdentifiers.kyber.equals(algId.getAlgorithm())) {
            return new JCEKyberPrivateKey(keyInfo);
        }

        // Non-Kyber OIDs are reported through IOException, the exception these PrivateKeyInfo and
        // SubjectPublicKeyInfo entry points declare.
        throw new IOException("algorithm identifier " + algId + " in key not recognised");
    }

    @Override
    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo) throws IOException {
        AlgorithmIdentifier algId = keyInfo.getAlgorithm();

        if (PQObjectIdentifiers.kyber.equals(algId.getAlgorithm())) {
            return new JCEKyberPublicKey(keyInfo);
        }

        throw new IOException("algorithm identifier " + algId + " in key not recognised");
    }

    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // Delegates spec export to the BouncyCastle base class unchanged.
        return super.engineGetKeySpec(key, keySpec);
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Translation is not supported: every key, including this provider's own Kyber keys, is
        // rejected.
        throw new InvalidKeyException("key type unknown");
    }
}
