/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.tc.asn1.x500;

public class X500Name extends org.bouncycastle.asn1.x500.X500Name {

    public X500Name(String name) {
        super(name);
    }
}
