/*
 * Converts between the device's curve-type codes and curve names, and resolves a name to Bouncy
 * Castle domain parameters. getCurveTypeName joins a family code and a bit size into a name,
 * getSwCurveType reads the family back from the name's prefix, and getECDomainParametersFromName
 * looks the name up in ECNamedCurveTable.
 */
package com.quatetix.jcajce.provider.asymmetric.ec;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;

import java.security.InvalidAlgorithmParameterException;

/**
 * Curve names and the device's curve types: 524289 NIST P, 524290 NIST K, 524291 NIST B,
 * 524292 Brainpool r1, 524293 Brainpool t1; a curve is named by its family and bits, as "P-256",
 * "K-163", "B-233", "brainpoolP320r1".
 */
public class ECUtils
{
    private static final int CURVE_P = 524289;
    private static final int CURVE_K = 524290;
    private static final int CURVE_B = 524291;
    private static final int CURVE_BRAINPOOL_R1 = 524292;
    private static final int CURVE_BRAINPOOL_T1 = 524293;

    /**
     * Bits are not checked against the family, so (524292, 320) gives "brainpoolP320r1" but
     * (524289, 100) gives "P-100" just as readily.
     */
    public static String getCurveTypeName(int curveType, int bits)
    {
        switch (curveType)
        {
        case CURVE_P:
            return "P-" + bits;
        case CURVE_K:
            return "K-" + bits;
        case CURVE_B:
            return "B-" + bits;
        case CURVE_BRAINPOOL_R1:
            return "brainpoolP" + bits + "r1";
        case CURVE_BRAINPOOL_T1:
            return "brainpoolP" + bits + "t1";
        default:
            throw new IllegalArgumentException("Unknown curve type " + curveType);
        }
    }

    /**
     * Only the family comes back and the bits are dropped; any "brainpool" name not ending in "t1"
     * counts as r1, so "brainpoolP256t1" gives 524293 and "brainpoolP256r1" gives 524292.
     */
    public static int getSwCurveType(String curveName)
    {
        if (curveName.startsWith("P-"))
        {
            return CURVE_P;
        }
        if (curveName.startsWith("K-"))
        {
            return CURVE_K;
        }
        if (curveName.startsWith("B-"))
        {
            return CURVE_B;
        }
        if (curveName.startsWith("brainpool"))
        {
            return curveName.endsWith("t1") ? CURVE_BRAINPOOL_T1 : CURVE_BRAINPOOL_R1;
        }
        throw new IllegalArgumentException("Unknown curve " + curveName);
    }

    public static ECDomainParameters getECDomainParametersFromName(String curveName)
        throws InvalidAlgorithmParameterException
    {
        X9ECParameters x9 = ECNamedCurveTable.getByName(curveName);
        // ECNamedCurveTable.getByName returns null for a name it does not know, which becomes a
        // checked exception here.
        if (x9 == null)
        {
            throw new InvalidAlgorithmParameterException("Unknown curve " + curveName);
        }
        return new ECDomainParameters(x9);
    }
}
