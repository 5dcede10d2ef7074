/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.operator.jcajce;

import stub.tass.TASSProvider;

/** Signs with the stand-in provider's signatures. */
public class JcaContentSignerBuilder extends org.bouncycastle.operator.jcajce.JcaContentSignerBuilder {

    public JcaContentSignerBuilder(String signatureAlgorithm) {
        super(signatureAlgorithm);
        setProvider(TASSProvider.BC);
    }
}
