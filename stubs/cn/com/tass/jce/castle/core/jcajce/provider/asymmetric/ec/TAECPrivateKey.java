/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

/** An EC private key of the provider, over the key it was made from. */
public class TAECPrivateKey implements ECPrivateKey {

    private static final long serialVersionUID = 1L;

    private final ECPrivateKey key;

    public TAECPrivateKey(ECPrivateKey key) {
        this.key = key;
    }

    public BigInteger getD() {
        return key.getS();
    }

    @Override
    public BigInteger getS() {
        return key.getS();
    }

    @Override
    public ECParameterSpec getParams() {
        return key.getParams();
    }

    @Override
    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
