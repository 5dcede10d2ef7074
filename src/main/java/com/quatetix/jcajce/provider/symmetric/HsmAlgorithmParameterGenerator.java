/*
 * Generates a random IV of one cipher block and returns it inside AlgorithmParameters from
 * SwxaProvider for the same algorithm name. Parameter specs are refused, so only the base class's
 * size-based init matters, and only for its SecureRandom. Without one, a new SecureRandom is used.
 * Subclasses fix the name and block size: 16 bytes for SM1 and SM4, 8 for SM7 and SSF33.
 */
package com.quatetix.jcajce.provider.symmetric;

import com.quatetix.jce.provider.SwxaProvider;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseAlgorithmParameterGenerator;

import javax.crypto.spec.IvParameterSpec;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Random IVs of one block for the device block ciphers.
 */
public class HsmAlgorithmParameterGenerator extends BaseAlgorithmParameterGenerator {
    private final String algorithm;
    /**
     * The block size is in bytes and equals the IV length produced.
     */
    private final int blockSize;

    protected HsmAlgorithmParameterGenerator(String algorithm, int blockSize) {
        this.algorithm = algorithm;
        this.blockSize = blockSize;
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Only the size-based init is accepted; no spec type is supported.
        throw new InvalidAlgorithmParameterException("No supported AlgorithmParameterSpec for " + algorithm + " parameter generation.");
    }

    protected AlgorithmParameters engineGenerateParameters() {
        // The random inherited from the base class is set by init(size, random) and may be null,
        // hence the fallback to a new SecureRandom.
        byte[] iv = new byte[blockSize];
        (random == null ? new SecureRandom() : random).nextBytes(iv);
        try {
            // Requires SwxaProvider to be registered under PROVIDER_NAME with AlgorithmParameters
            // for this name; any failure is rethrown unchecked.
            AlgorithmParameters params = AlgorithmParameters.getInstance(algorithm, SwxaProvider.PROVIDER_NAME);
            params.init(new IvParameterSpec(iv));
            return params;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static class SM1 extends HsmAlgorithmParameterGenerator {
        public SM1() {
            // SM1 and SM4 use a 16-byte block.
            super("SM1", 16);
        }
    }

    public static class SM4 extends HsmAlgorithmParameterGenerator {
        public SM4() {
            super("SM4", 16);
        }
    }

    public static class SM7 extends HsmAlgorithmParameterGenerator {
        public SM7() {
            // SM7 and SSF33 use an 8-byte block.
            super("SM7", 8);
        }
    }

    public static class SSF33 extends HsmAlgorithmParameterGenerator {
        public SSF33() {
            super("SSF33", 8);
        }
    }
}
