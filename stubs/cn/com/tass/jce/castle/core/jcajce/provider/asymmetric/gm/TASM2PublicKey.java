/*
 * Stand-in for the TASS vendor JCE (not served by any registry), for tests and local runs: the
 * members that this project calls, on BouncyCastle. The provider itself is stub.tass.TASSProvider.
 */
package cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.gm;

import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec.TAECPublicKey;

import java.security.interfaces.ECPublicKey;

/** An SM2 public key (an EC key on sm2p256v1) of the provider. */
public class TASM2PublicKey extends TAECPublicKey {

    private static final long serialVersionUID = 1L;

    public TASM2PublicKey(ECPublicKey key) {
        super(key);
    }
}
