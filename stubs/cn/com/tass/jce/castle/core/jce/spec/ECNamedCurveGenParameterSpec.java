/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.jce.spec;

public class ECNamedCurveGenParameterSpec extends org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec {

    public ECNamedCurveGenParameterSpec(String name) {
        super(name);
    }
}
