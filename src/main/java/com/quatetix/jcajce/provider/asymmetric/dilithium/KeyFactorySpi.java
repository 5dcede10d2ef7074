/*
 * Converts encoded key specs and ASN.1 key info objects into JCEDilithium keys. Only PKCS#8 specs
 * are accepted for private keys and X.509 specs for public ones. The ASN.1 paths check the
 * Dilithium identifier before handing the object to the key constructor, and translating keys is
 * not supported.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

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

    public KeyFactorySpi() {
        super();
    }

    @Override
    protected PrivateKey engineGeneratePrivate(
            KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof PKCS8EncodedKeySpec) {
            // Parse failures from the constructor leave here as IllegalArgumentException; the
            // public key path below wraps them.
            return new JCEDilithiumPrivateKey((PKCS8EncodedKeySpec) keySpec);
        }

        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    @Override
    protected PublicKey engineGeneratePublic(
            KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof X509EncodedKeySpec) {
            try {
                return new JCEDilithiumPublicKey((X509EncodedKeySpec) keySpec);
            } catch (IllegalArgumentException e) {
                // Converted to the checked InvalidKeySpecException, keeping the cause.
                throw new InvalidKeySpecException(e.getMessage(), e);
            }
        }

        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }


    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
            throws IOException {
        AlgorithmIdentifier algId = keyInfo.getPrivateKeyAlgorithm();
        // Compares only the algorithm identifier; any parameters in it are ignored.
        if (PQObjectIdentifiers.dilithium.equals(algId.getAlgorithm())) {
            return new JCEDilithiumPrivateKey(keyInfo);
        } else {
            // The message shows the whole AlgorithmIdentifier, not just its identifier.
            throw new IOException("algorithm identifier " + algId + " in key not recognised");
        }
    }

    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
            throws IOException {
        AlgorithmIdentifier algId = keyInfo.getAlgorithm();
        if (PQObjectIdentifiers.dilithium.equals(algId.getAlgorithm())) {
            return new JCEDilithiumPublicKey(keyInfo);
        } else {
            throw new IOException("algorithm identifier " + algId + " in key not recognised");
        }
    }

    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        // Left to the BouncyCastle base class, which builds specs from the key's getEncoded
        // output.
        return super.engineGetKeySpec(key, keySpec);
    }

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Every key is rejected, JCEDilithium keys included.
        throw new InvalidKeyException("key type unknown");
    }


}
