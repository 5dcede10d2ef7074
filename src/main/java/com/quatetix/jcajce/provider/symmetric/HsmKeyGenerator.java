/*
 * Produces HsmSecretKeySpec keys. The key size holds the subclass default until init changes it. A
 * size of 65536 or more is read as a device index shifted left by 16, giving a key that only names
 * that index and has no bytes. Smaller sizes give keySize/8 random bytes with index 0.
 */
package com.quatetix.jcajce.provider.symmetric;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Symmetric keys as HsmSecretKeySpec: init(index << 16) names the device key at that index
 * (as the HSM key store asks), a plain key size makes random key bytes.
 */
public class HsmKeyGenerator extends KeyGeneratorSpi {
    private final String algorithm;
    /**
     * Holds either a size in bits or an index shifted left by 16, as engineGenerateKey decodes it.
     */
    private int keySize;
    private SecureRandom random;

    protected HsmKeyGenerator(String algorithm, int defaultKeySize) {
        this.algorithm = algorithm;
        this.keySize = defaultKeySize;
    }

    /**
     * This init keeps the current key size and replaces only the random source.
     */
    protected void engineInit(SecureRandom random) {
        this.random = random;
    }

    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        // No parameter spec is accepted.
        throw new InvalidAlgorithmParameterException("Not supported parameters");
    }

    protected void engineInit(int keySize, SecureRandom random) {
        this.keySize = keySize;
        this.random = random;
    }

    protected SecretKey engineGenerateKey() {
        // For example, init(3 << 16), which is 196608, names device index 3; the low 16 bits are
        // dropped.
        if (keySize >= 65536) {
            return new HsmSecretKeySpec(keySize >> 16, null, algorithm);
        }
        // For example, 128 bits gives 16 bytes; a size that is not a multiple of 8 is rounded
        // down.
        byte[] key = new byte[keySize / 8];
        (random == null ? new SecureRandom() : random).nextBytes(key);
        return new HsmSecretKeySpec(0, key, algorithm);
    }

    public static class SM4 extends HsmKeyGenerator {
        public SM4() {
            // SM4 defaults to 128-bit keys.
            super("SM4", 128);
        }
    }
}
