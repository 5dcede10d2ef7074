/*
 * Parses an X.509 SubjectPublicKeyInfo for an EC key on a named curve. The curve OID gives the
 * field size and, through KeyUtil, the device's curve type number. The encoded point is decoded on
 * that curve and turned into an affine JCA ECPoint. Everything is computed once in the
 * constructor.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.config.ProviderConfiguration;
import org.bouncycastle.math.ec.ECPoint;
import com.quatetix.util.KeyUtil;

import java.security.spec.X509EncodedKeySpec;

/**
 * An EC public key on a named curve, read from its X.509 encoding, with the device's view of it:
 * the curve's bits and curve type.
 */
public class SwJCEECPublicKey
{
    private final String algorithm;
    private final int bits;
    private final int curveType;
    private final java.security.spec.ECPoint w;

    public SwJCEECPublicKey(String algorithm, X509EncodedKeySpec spec, ProviderConfiguration configuration)
    {
        this.algorithm = algorithm;
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(spec.getEncoded());
        // The parameters must be a curve OID, as in SwJCEECPrivateKey.
        ASN1ObjectIdentifier curve = ASN1ObjectIdentifier.getInstance(info.getAlgorithm().getParameters());
        X9ECParameters x9 = ECNamedCurveTable.getByOID(curve);
        this.bits = x9.getCurve().getFieldSize();
        // The curve type is the number KeyUtil assigns to this OID; its values are defined there.
        this.curveType = KeyUtil.getCurveType(curve);
        // decodePoint reads the compressed or uncompressed SEC1 point encoding, and normalize is
        // needed before getAffineXCoord and getAffineYCoord can be read.
        ECPoint q = x9.getCurve().decodePoint(info.getPublicKeyData().getBytes()).normalize();
        // Converts to the JCA point type, which holds plain affine BigInteger coordinates.
        this.w = new java.security.spec.ECPoint(q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());
    }

    public int getBits()
    {
        return bits;
    }

    public int getCurveType()
    {
        return curveType;
    }

    public java.security.spec.ECPoint getW()
    {
        return w;
    }
}
