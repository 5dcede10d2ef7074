/*
 * Turns key specs and ASN.1 key-info objects into the SM2 key classes. Public keys come from
 * ECPublicKeySpec or X509EncodedKeySpec, private keys from ECPrivateKeySpec or
 * PKCS8EncodedKeySpec, and any other spec type gets InvalidKeySpecException. generatePrivate and
 * generatePublic check the algorithm identifier with SM2Util before they build a key, and throw
 * IOException if it is not SM2. Key translation always fails.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.util.BaseKeyFactorySpi;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyFactorySpi
    extends BaseKeyFactorySpi
{
    protected PrivateKey engineGeneratePrivate(
            KeySpec keySpec)
            throws InvalidKeySpecException
    {
        // Any unchecked exception from the JCESM2PrivateKey constructors passes through unchanged.
        // Only the X.509 public path wraps errors.
        if (keySpec instanceof ECPrivateKeySpec)
        {
            return new JCESM2PrivateKey((ECPrivateKeySpec)keySpec);
        } else if (keySpec instanceof PKCS8EncodedKeySpec) {
            return new JCESM2PrivateKey((PKCS8EncodedKeySpec) keySpec);
        }
        // A null keySpec fails here with NullPointerException from getClass, not with
        // InvalidKeySpecException.
        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    protected PublicKey engineGeneratePublic(
            KeySpec keySpec)
            throws InvalidKeySpecException
    {
        if (keySpec instanceof ECPublicKeySpec)
        {
            // Not wrapped: a spec whose W lacks affine coordinates fails inside the constructor
            // unchanged.
            return new JCESM2PublicKey((ECPublicKeySpec) keySpec);
        } else if (keySpec instanceof X509EncodedKeySpec) {
            // Decoding problems surface as IllegalArgumentException from the constructor and are
            // rethrown as InvalidKeySpecException.
            try
            {
                return new JCESM2PublicKey((X509EncodedKeySpec) keySpec);
            }
            catch (IllegalArgumentException e)
            {
                throw new InvalidKeySpecException("invalid X.509 encoded key: " + e.getMessage(), e);
            }
        }
        throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
    }

    public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
            throws IOException
    {
        AlgorithmIdentifier algId = keyInfo.getPrivateKeyAlgorithm();

        if (SM2Util.isSM2Algorithm(algId))
        {
            return new JCESM2PrivateKey(keyInfo);
        }

        throw new IOException("algorithm identifier " + algId + " in key not recognised");
    }

    public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
            throws IOException
    {
        AlgorithmIdentifier algId = keyInfo.getAlgorithm();

        // This check is needed because the SubjectPublicKeyInfo constructor of JCESM2PublicKey
        // accepts any algorithm identifier.
        if (SM2Util.isSM2Algorithm(algId))
        {
            return new JCESM2PublicKey(keyInfo);
        }

        throw new IOException("algorithm identifier " + algId + " in key not recognised");
    }

    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        // Adds nothing: the call goes straight to the BaseKeyFactorySpi behaviour.
        return super.engineGetKeySpec(key, keySpec);
    }

    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Rejects every key, including this provider's own SM2 keys.
        throw new InvalidKeyException("key type unknown");
    }
}
