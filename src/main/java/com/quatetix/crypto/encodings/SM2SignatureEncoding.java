package com.quatetix.crypto.encodings;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.signers.CipherSM2HsmSigner;
import com.quatetix.crypto.signers.SM2HsmSigner;
import com.quatetix.crypto.signers.SM2Signer;
import com.quatetix.jce.provider.SwxaProvider;

/**
 * Signs and verifies SM2 over a fixed 32-byte block. init picks SM2Signer by default and
 * SM2HsmSigner when SwxaProvider reports HSM use for the key's kind. It picks CipherSM2HsmSigner
 * when that check passes and cipherKey is also true. sign and verify first copy the input into a
 * zero-filled 32-byte block, then delegate to the chosen signer. init must come first.
 */
public class SM2SignatureEncoding
{
    private SM2Signer engine;
    private SM2KeyParameters key;
    public static final int MAX_BLOCK_LENGTH = 32;

    public void init(boolean forEncryption, CipherParameters param, boolean cipherKey) {

        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom rParam =
                    (ParametersWithRandom) param;

            key = ((SM2KeyParameters)rParam.getParameters());
        }
        else
        {
            key = ((SM2KeyParameters)param);
        }

        engine = new SM2Signer();
        if (SwxaProvider.isHsm(key.isPrivate(), "Signature", "SM2")) {
            engine = new SM2HsmSigner();
            // cipherKey only matters on the HSM path; with software signing it is ignored.
            if (cipherKey) {
                engine = new CipherSM2HsmSigner();
            }
        }

        // The full param, including any ParametersWithRandom wrapper, reaches the signer.
        engine.init(forEncryption, param);
    }

    public int getInputBlockSize() {
        int baseBlockSize = engine.getInputBlockSize();
        return baseBlockSize;
    }

    public int getOutputBlockSize() {
        int baseBlockSize = engine.getOutputBlockSize();
        return baseBlockSize;
    }

    public byte[] sign(byte[] in, int inOff, int length) {
        // A 20-byte input fills the first 20 bytes and leaves 12 trailing zeros; a 48-byte input
        // keeps only its first 32 bytes.
        byte[] block = new byte[32];
        if (length > 32)
            System.arraycopy(in, inOff, block, 0, 32);
        else {
            System.arraycopy(in, inOff, block, 0, length);
        }
        return engine.sign(block, 0, block.length);
    }

    public boolean verify(byte[] sigBytes, int sigOff, int sigLen, byte[] in, int inOff, int length) {
        byte[] block = new byte[32];
        // Uses the same 32-byte truncation or zero padding as sign, so both sides hash-free
        // compare the same block.
        if (length > 32)
            System.arraycopy(in, inOff, block, 0, 32);
        else {
            System.arraycopy(in, inOff, block, 0, length);
        }

        // The signature length is checked against the signer's input block size before
        // verification is attempted.
        if (sigLen > engine.getInputBlockSize()) {
            throw new IllegalArgumentException("input data too large");
        }

        // Any exception from the signer is rethrown as IllegalArgumentException with the cause
        // kept, so a failure is not reported as false.
        try {
            return this.engine.verify(block, 0, block.length, sigBytes, sigOff, sigLen);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Fail to sign ", e);
        }
    }
}
