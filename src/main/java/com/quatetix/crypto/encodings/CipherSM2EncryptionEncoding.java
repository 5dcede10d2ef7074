/*
 * Adapts an HSM-backed SM2 engine to the AsymmetricBlockCipher interface. init reads the SM2 key
 * and asks SwxaProvider whether the HSM serves this key kind. Only then does it create a
 * CipherSM2HsmEngine and hand it the original parameters. Block sizes and processBlock all
 * delegate to that engine, so init must succeed first.
 */
package com.quatetix.crypto.encodings;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import com.quatetix.crypto.engines.CipherSM2HsmEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.jce.provider.SwxaProvider;

/**
 * SM2加解密实现类
 *
 */
public class CipherSM2EncryptionEncoding implements AsymmetricBlockCipher
{
    private CipherSM2HsmEngine engine;
    private SM2KeyParameters key;
    private boolean forEncryption;
    public static final int MAX_BLOCK_LENGTH = 136;

    public void init(boolean forEncryption, CipherParameters param) {

        // The wrapper is opened only to read the key; the engine still receives param unchanged,
        // random included.
        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom rParam = (ParametersWithRandom) param;

            this.key = ((SM2KeyParameters)rParam.getParameters());
        }
        else
        {
            this.key = ((SM2KeyParameters)param);
        }

        // isPrivate picks the lookup, so one instance may pass for a private key and fail for a
        // public one.
        if (SwxaProvider.isHsm(this.key.isPrivate(), "Cipher", "SM2")) {
            this.engine = new CipherSM2HsmEngine();
            this.engine.init(forEncryption, param);
            this.forEncryption = forEncryption;
            return;
        }
        // Every non-HSM case ends here, because this class has no software engine to fall back on.
        throw new RuntimeException("init SM2 engine error");
    }

    public int getInputBlockSize() {
        return engine.getInputBlockSize();
    }

    public int getOutputBlockSize() {
        return this.engine.getOutputBlockSize();
    }

    /**
     * Both branches call the same engine method; the direction itself was fixed when the engine
     * was initialised.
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
