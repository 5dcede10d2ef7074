package com.quatetix.crypto.engines;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.HsmBlockCipherParameters;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import org.bouncycastle.jcajce.spec.AEADParameterSpec;

/**
 * Wraps key material with SM4-GCM on the device under the given key: a device key by index or
 * label, or an LMK-encrypted key (keyEncryptedType 1). Without parameters the IV is 12 zero bytes
 * and there is no associated data.
 */
public class LMKWrapEngine {
    private HsmNoneEngine engine;

    public void init(boolean forWrapping, AEADParameterSpec params, HsmSecretKeySpec key) {
        engine = new HsmNoneEngine("SM4");
        try {
            engine.setMode("GCM");
        } catch (Exception e) {
            throw new RuntimeCryptoException("No happen", e);
        }
        byte[] iv = params == null ? new byte[12] : params.getNonce();
        engine.init(forWrapping, new HsmBlockCipherParameters(iv, key), key.getKeyEncryptedType() == 1);
        if (params != null) {
            engine.updateAAD(params.getAssociatedData());
        }
    }

    public byte[] wrap(byte[] in) {
        return process(in, "wrap");
    }

    public byte[] unwrap(byte[] in) {
        return process(in, "unwrap");
    }

    private byte[] process(byte[] in, String what) {
        if (engine == null) {
            throw new IllegalStateException("LMK wrap engine not initialised");
        }
        try {
            return engine.processBlock(in);
        } catch (Exception e) {
            throw new RuntimeCryptoException("LMK " + what + " error", e);
        }
    }
}
