/*
 * Decides whether an AlgorithmIdentifier denotes SM2; JCESM2PrivateKey uses it to accept PKCS#8
 * input.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;

/**
 * SM2 helpers of the key classes.
 */
public class SM2Util {

    /**
     * The SM2 algorithm, or an EC key on the SM2 curve (named by OID or given explicitly).
     */
    public static boolean isSM2Algorithm(AlgorithmIdentifier algId) {
        // The bare sm2 algorithm OID is accepted whatever its parameters.
        if (GBObjectIdentifiers.sm2.equals(algId.getAlgorithm())) {
            return true;
        }
        // Under ecPublicKey, the curve must be given, so absent parameters mean not SM2.
        if (!PKCSObjectIdentifiers.ecPublicKey.equals(algId.getAlgorithm()) || algId.getParameters() == null) {
            return false;
        }
        ASN1Encodable params = algId.getParameters();
        // Here the curve is named by the sm2 OID.
        if (GBObjectIdentifiers.sm2.equals(params)) {
            return true;
        }
        try {
            // Explicit parameters must match sm2p256v1 in both curve and base point. Any parse
            // failure, such as parameters holding another curve OID, yields false.
            X9ECParameters x9 = X9ECParameters.getInstance(params);
            X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
            return x9.getCurve().equals(sm2.getCurve()) && x9.getG().equals(sm2.getG());
        } catch (Exception e) {
            return false;
        }
    }
}
