/*
 * Runs SM2 encryption and decryption through a hardware security module via TASSUtil instead of
 * computing them in software. init records the key, with any random source unwrapped and dropped,
 * and processBlock picks decrypt for a private key and encrypt for a public one. Each helper first
 * obtains a device key object. A key index of 0 means the curve values carried in the parameters
 * are converted into a device key. Any other index asks the device for a stored key pair of that
 * index and type.
 */
package com.quatetix.crypto.engines;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.tass.TASSUtil;
import com.quatetix.util.KeyUtil;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * <b>功能：</b>SM SM2国密非对称加解密引擎 <br>
 */
public class SM2HsmTASSEngine extends SM2Engine
{
    public SM2HsmTASSEngine()
    {
    }

    /**
     * Only the key and direction are stored. If param is neither ParametersWithRandom nor an
     * SM2KeyParameters, the cast throws ClassCastException.
     */
    public void init(boolean forEncryption, CipherParameters param)
    {
        SM2KeyParameters key;
        if (param instanceof ParametersWithRandom)
        {
            ParametersWithRandom rParam = (ParametersWithRandom) param;

            key = (SM2KeyParameters) rParam.getParameters();
        }
        else
        {
            key = (SM2KeyParameters) param;
        }

        this.key = key;
        this.forEncryption = forEncryption;
    }

    public byte[] processBlock(byte[] in, int inOff, int inLen)
    {
        // key stays null until init is called, so this guards against use before initialisation.
        if (key == null)
        {
            throw new IllegalStateException("SM2 engine not initialised");
        }

        // Copies exactly the requested slice. For example, a 10-byte in with inOff 2 and inLen 5
        // yields bytes 2 to 6. A negative inLen makes copyOfRange throw.
        byte[] data = java.util.Arrays.copyOfRange(in, inOff, inOff + inLen);
        // The direction comes from the key type, not from the forEncryption flag given to init.
        if (key.isPrivate())
        {
            return decrypt((SM2PrivateKeyParameters)key, data);
        }
        else
        {
            return encrypt(key, data);
        }
    }

    /** 解密 */
    private byte[] decrypt(SM2PrivateKeyParameters keyParam,  byte[] dataInput)
    {
        keyParam.getHsmIP();
        int keyIndex = keyParam.getKeyIndex();
        int keyType = keyParam.getKeyType();

        PrivateKey privateKey;
        // An index of 0 builds a private key from X, Y and D and converts its encoding into a
        // device key.
        if (keyIndex == 0)
        {
            privateKey = TASSUtil.transPrivateKey("SM2",
                KeyUtil.getSM2PrivateKey(keyParam.getX(), keyParam.getY(), keyParam.getD()).getEncoded());
        }
        else
        {
            privateKey = TASSUtil.getInternalKeyPair("SM2", keyIndex, keyType).getPrivate();
        }

        return TASSUtil.decrypt(privateKey,"SM2",dataInput);
    }

    /** 加密 */
    private byte[] encrypt(SM2KeyParameters keyParam, byte[] dataInput)
    {
        keyParam.getHsmIP();
        int keyIndex = keyParam.getKeyIndex();
        int keyType = keyParam.getKeyType();

        PublicKey publicKey;
        // Uses the same index rule as decrypt, but only X and Y are needed to build the public
        // key.
        if (keyIndex == 0)
        {
            publicKey = TASSUtil.transPublicKey("SM2", KeyUtil.getSM2PublicKey(keyParam.getX(), keyParam.getY()).getEncoded());
        }
        else
        {
            publicKey = TASSUtil.getInternalKeyPair("SM2", keyIndex, keyType).getPublic();
        }

        return TASSUtil.encrypt(publicKey,"SM2",dataInput);
    }
}
