/*
 * Pairs the public and private key parameters that a generator such as SM2KeyPairGenerator
 * produces. Both are fixed at construction and returned as the same objects.
 */
package com.quatetix.crypto;

import com.quatetix.crypto.params.AsymmetricKeyParameter;

/**
 * A public/private pair of this provider's key parameters.
 */
public class AsymmetricCipherKeyPair {
    private final AsymmetricKeyParameter publicParam;
    private final AsymmetricKeyParameter privateParam;

    public AsymmetricCipherKeyPair(AsymmetricKeyParameter publicParam, AsymmetricKeyParameter privateParam) {
        this.publicParam = publicParam;
        this.privateParam = privateParam;
    }

    public AsymmetricKeyParameter getPublic() {
        return publicParam;
    }

    public AsymmetricKeyParameter getPrivate() {
        return privateParam;
    }
}
