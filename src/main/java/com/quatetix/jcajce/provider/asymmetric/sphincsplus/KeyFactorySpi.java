/*
 * Turns encoded key specs and parsed ASN.1 key info into this provider's SPHINCS+ key objects. The
 * spec methods accept only PKCS8EncodedKeySpec for private keys and X509EncodedKeySpec for public
 * keys and leave the parsing to the key constructors. The info methods check the SPHINCS+
 * algorithm identifier themselves before building a key.
 */
package com.quatetix.jcajce.provider.asymmetric.sphincsplus;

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
  extends BaseKeyFactorySpi
{
  protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    // A spec that cannot be parsed makes the constructor throw IllegalArgumentException, which
    // propagates from here.
    if ((keySpec instanceof PKCS8EncodedKeySpec)) {
      return new JCESphincsPlusPrivateKey((PKCS8EncodedKeySpec)keySpec);
    }
    throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
  }

  protected PublicKey engineGeneratePublic(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    // The constructor's IllegalArgumentException is converted into the checked
    // InvalidKeySpecException that KeyFactory callers expect.
    if ((keySpec instanceof X509EncodedKeySpec)) {
      try {
        return new JCESphincsPlusPublicKey((X509EncodedKeySpec)keySpec);
      } catch (IllegalArgumentException e) {
        throw new InvalidKeySpecException(e.getMessage(), e);
      }
    }
    throw new InvalidKeySpecException("Unknown KeySpec type: " + keySpec.getClass().getName());
  }

  /**
   * Keys built from PrivateKeyInfo carry no HSM address.
   */
  public PrivateKey generatePrivate(PrivateKeyInfo keyInfo)
    throws IOException
  {
    AlgorithmIdentifier algorithmIdentifier = keyInfo.getPrivateKeyAlgorithm();
    if (PQObjectIdentifiers.sphincsPlus.equals(algorithmIdentifier.getAlgorithm())) {
      return new JCESphincsPlusPrivateKey(keyInfo);
    }
    throw new IOException("algorithm identifier " + algorithmIdentifier + " in key not recognised");
  }

  /**
   * Keys built from SubjectPublicKeyInfo carry no HSM address.
   */
  public PublicKey generatePublic(SubjectPublicKeyInfo keyInfo)
    throws IOException
  {
	  AlgorithmIdentifier  algorithmIdentifier = keyInfo.getAlgorithm();
    if (PQObjectIdentifiers.sphincsPlus.equals(algorithmIdentifier.getAlgorithm())) {
      return new JCESphincsPlusPublicKey(keyInfo);
    }
    throw new IOException("algorithm identifier " + algorithmIdentifier + " in key not recognised");
  }

  protected KeySpec engineGetKeySpec(Key key, Class keySpec)
    throws InvalidKeySpecException
  {
    // Delegates unchanged to the Bouncy Castle base class.
    return super.engineGetKeySpec(key, keySpec);
  }

  /**
   * Every key is refused, so keys from other providers cannot be converted.
   */
  protected Key engineTranslateKey(Key key)
    throws InvalidKeyException
  {
    throw new InvalidKeyException("key type unknown");
  }
}
