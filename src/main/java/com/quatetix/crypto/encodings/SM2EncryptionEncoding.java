/*
 * Implements SM2 encryption and decryption as an AsymmetricBlockCipher. init starts from a
 * software SM2Engine and swaps in an SM2HsmEngine when SwxaProvider reports HSM use for this key's
 * private or public kind. The chosen engine receives the original parameters, and every later call
 * delegates to it. init must therefore run before the block-size methods or processBlock.
 */
package com.quatetix.crypto.encodings;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import com.quatetix.crypto.engines.SM2Engine;
import com.quatetix.crypto.engines.SM2HsmEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.jce.provider.SwxaProvider;

/**
 * SM2加解密实现类
 *
 */
public class SM2EncryptionEncoding implements AsymmetricBlockCipher
{
    private SM2Engine engine;
    private SM2KeyParameters key;
    private boolean forEncryption;
    public static final int MAX_BLOCK_LENGTH = 136;

    public void init(boolean forEncryption, CipherParameters param) {

        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom rParam =
                    (ParametersWithRandom) param;

            // Unwraps the key only to decide on the engine; the original param, random included,
            // still goes to the engine.
            this.key = ((SM2KeyParameters)rParam.getParameters());
        }
        else
        {
            this.key = ((SM2KeyParameters)param);
        }

        // The software engine is the default and is replaced only when the HSM check passes.
        this.engine = new SM2Engine();
        if (SwxaProvider.isHsm(this.key.isPrivate(), "Cipher", "SM2")) {
            this.engine = new SM2HsmEngine();
        }
        // This call runs after the engine choice, so only the engine actually kept is initialised.
        this.engine.init(forEncryption, param);

        this.forEncryption = forEncryption;
    }

    public int getInputBlockSize() {
        return engine.getInputBlockSize();
    }

    public int getOutputBlockSize() {
        return this.engine.getOutputBlockSize();
    }

    /**
     * Encryption and decryption share the same engine call, because the direction was already set
     * by init.
     */
    public byte[] processBlock(byte[] in, int inOff, int len) throws InvalidCipherTextException {
        if (this.forEncryption) {
            return encodeBlock(in, inOff, len);
        }

        return decodeBlock(in, inOff, len);
    }

    private byte[] encodeBlock(byte[] in, int inOff, int length) {
        return engine.processBlock(in, inOff, length);
    }

    private byte[] decodeBlock(byte[] in, int inOff, int length) {
        return engine.processBlock(in, inOff, length);
    }
}
