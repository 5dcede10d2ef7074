/*
 * Key factory that turns encoded key specs and parsed ASN.1 key info into the provider's Falcon
 * key objects. Encoded specs go to the key classes' own constructors, which also accept bare
 * Dilithium-style structures. The PrivateKeyInfo and SubjectPublicKeyInfo entry points check the
 * falcon identifier before building a key. Key translation is refused.
 */
package com.quatetix.jcajce.provider.asymmetric.falcon;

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

public class KeyFactorySpi
        extends BaseKeyFactorySpi {

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {
        // Only PKCS8EncodedKeySpec, including its HSM subtype, is accepted. An
        // IllegalArgumentException from the key constructor passes through unchanged here, whereas
        // the public path wraps it.
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            return new JCEFalconPrivateKey((PKCS8EncodedKeySpec) keySpec);
        }
        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {
        // X509EncodedKeySpec and its HSM subtype are accepted, and parse failures are reported as
        // InvalidKeySpecException.
        if (keySpec instanceof X509EncodedKeySpec) {
            try {
                return new JCEFalconPublicKey((X509EncodedKeySpec) keySpec);
            } catch (IllegalArgumentException e) {
                throw new InvalidKeySpecException(e.getMessage(), e);
            }
        }
        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    /**
     * The identifier is checked here because the PrivateKeyInfo constructor does not check it; the
     * resulting key has no HSM address.
     */
    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
            throws IOException {
        AlgorithmIdentifier algId = keyInfo.getPrivateKeyAlgorithm();
        if (PQObjectIdentifiers.falcon.equals(algId.getAlgorithm())) {
            return new JCEFalconPrivateKey(keyInfo);
        } else {
            throw new IOException("algorithm identifier " + algId + " in key not recognised");
        }
    }

    /**
     * Same identifier check for public keys, since the SubjectPublicKeyInfo constructor skips it;
     * the resulting key also has no address.
     */
    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
            throws IOException {
        AlgorithmIdentifier algId = keyInfo.getAlgorithm();
        if (PQObjectIdentifiers.falcon.equals(algId.getAlgorithm())) {
            return new JCEFalconPublicKey(keyInfo);
        } else {
            throw new IOException("algorithm identifier " + algId + " in key not recognised");
        }
    }

    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        // Delegates to BaseKeyFactorySpi, which builds encoded specs from getEncoded according to
        // the key's format.
        return super.engineGetKeySpec(key, keySpec);
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Every key is rejected, Falcon keys included.
        throw new InvalidKeyException("key type unknown");
    }


}
