/*
 * Produces SM2 key pairs through a hardware security module via TASSUtil and returns them as SM2
 * public and private key parameters. init stores the generation parameters, and generateKeyPair
 * branches on whether an HsmKeyParameter is present. A stored pair is fetched by index and type,
 * and its public coordinates are read. New pairs are always generated at 256 bits, and their real
 * d, x and y are returned. Both branches record a fixed bit length of 256.
 */
package com.quatetix.crypto.generators;

import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.gm.TASM2PrivateKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.gm.TASM2PublicKey;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.tass.TASSUtil;

import java.math.BigInteger;
import java.security.KeyPair;

/** SM2 国密非对称密钥对产生器 */
public class SM2HsmTASSKeyPairGenerator extends SM2KeyPairGenerator
{
    /**
     * Set by init. generateKeyPair throws NullPointerException if it is still null.
     */
    private SM2KeyGenerationParameters param;

    public SM2HsmTASSKeyPairGenerator()
    {
    }

    public void init(KeyGenerationParameters param)
    {
        this.param = (SM2KeyGenerationParameters)param;
    }

    public AsymmetricCipherKeyPair generateKeyPair()
    {
        String hsmIP = param.getHsmIP();

        if (param.getHsmKeyParameter() != null)
        {
            HsmKeyParameter hsmKeyParameter = param.getHsmKeyParameter();
            return generateInternalKeyPair(hsmKeyParameter, hsmIP);
        }
        else
        {
            int strength = param.getStrength();
            return generateExternalKeyPair(strength, hsmIP);
        }
    }

    /** 产生内部密钥对 */
    private AsymmetricCipherKeyPair generateInternalKeyPair(HsmKeyParameter hsmKeyParameter, String hsmIP)
    {
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();

        // Only the public half of the stored pair is read. The bit length is fixed rather than
        // read from the key.
        KeyPair keyPair = TASSUtil.getInternalKeyPair("SM2",keyIndex, keyType);
        TASM2PublicKey publicKey = (TASM2PublicKey)keyPair.getPublic();
        int bits = 256;

        BigInteger x = publicKey.getW().getAffineX();
        BigInteger y = publicKey.getW().getAffineY();

        // 设置私钥
        BigInteger d = new BigInteger(hsmKeyParameter.getsIndex() + "");

        return new AsymmetricCipherKeyPair(
            new SM2KeyParameters(hsmIP, keyIndex, keyType, bits, false, x, y),
            new SM2PrivateKeyParameters(hsmIP, keyIndex, keyType, bits, x, y, d));
    }

    /** 产生外部密钥对 */
    private AsymmetricCipherKeyPair generateExternalKeyPair(int strength, String hsmIP)
    {
        // The device is asked for a 256-bit key whatever strength was passed in.
        KeyPair keyPair = TASSUtil.generateKeyPair("SM2", null, 256);
        TASM2PrivateKey privateKey = (TASM2PrivateKey)keyPair.getPrivate();

        // d, x and y are read directly from the device key objects without re-encoding.
        BigInteger d = privateKey.getD();

        TASM2PublicKey publicKey = (TASM2PublicKey)keyPair.getPublic();
        BigInteger x = publicKey.getW().getAffineX();
        BigInteger y = publicKey.getW().getAffineY();

        // 国密证书密钥bit 位
        int bits = 256;
        return new AsymmetricCipherKeyPair(
            new SM2KeyParameters(hsmIP, bits, false, x, y),
            new SM2PrivateKeyParameters(hsmIP,bits, x, y, d));
    }
}
