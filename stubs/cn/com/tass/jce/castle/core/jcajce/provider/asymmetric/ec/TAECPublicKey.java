/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/** An EC public key of the provider, over the key it was made from. */
public class TAECPublicKey implements ECPublicKey {

    private static final long serialVersionUID = 1L;

    private final ECPublicKey key;

    public TAECPublicKey(ECPublicKey key) {
        this.key = key;
    }

    @Override
    public ECPoint getW() {
        return key.getW();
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
