/*
 * Parses a PKCS#8 EC private key whose algorithm parameters name a curve by OID. It keeps the
 * private scalar and the curve's field size in bits. The constructor does all the work, so the
 * getters only return what it stored.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.jcajce.provider.config.ProviderConfiguration;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * An EC private key on a named curve, read from its PKCS#8 encoding, with the curve's bits.
 */
public class SwJCEECPrivateKey
{
    private final String algorithm;
    private final int bits;
    private final BigInteger d;

    public SwJCEECPrivateKey(String algorithm, PKCS8EncodedKeySpec spec, ProviderConfiguration configuration)
    {
        this.algorithm = algorithm;
        PrivateKeyInfo info = PrivateKeyInfo.getInstance(spec.getEncoded());
        // The algorithm parameters must be a curve OID; explicit or implicit curve parameters make
        // getInstance fail, so only named curves are read.
        ASN1ObjectIdentifier curve = ASN1ObjectIdentifier.getInstance(info.getPrivateKeyAlgorithm().getParameters());
        // Bits is the field size of the named curve, for example 256 for a curve over a 256-bit
        // prime field.
        this.bits = ECNamedCurveTable.getByOID(curve).getCurve().getFieldSize();
        try
        {
            // parsePrivateKey yields the inner SEC1 ECPrivateKey, whose key is the scalar d; a
            // parse failure is rethrown unchecked as IllegalArgumentException with the cause kept.
            this.d = ECPrivateKey.getInstance(info.parsePrivateKey()).getKey();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Bad EC private key: " + e.getMessage(), e);
        }
    }

    public int getBits()
    {
        return bits;
    }

    public BigInteger getD()
    {
        return d;
    }
}
