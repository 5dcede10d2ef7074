/*
 * Produces SM2 key pairs on a hardware security module reached through SwxaDeviceFactory, rather
 * than through TASSUtil. generateKeyPair first obtains the device, then either reads the public
 * key of a stored pair by index and type, or generates a new pair. A new pair can optionally be
 * generated encrypted under the device's LMK, as chosen by getCipherKey. Raw coordinate and scalar
 * values from the device structures are converted to positive BigIntegers before being wrapped in
 * SM2 key parameters.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.util.BigIntegerUitl;

import java.math.BigInteger;

/** SM2 国密非对称密钥对产生器 */
public class SM2HsmKeyPairGenerator extends SM2KeyPairGenerator
{
    /**
     * Set by init and read by both branches, including the cipher-key flag in
     * generateExternalKeyPair.
     */
    private SM2KeyGenerationParameters param;

    public SM2HsmKeyPairGenerator()
    {
    }

    public void init(KeyGenerationParameters param)
    {
        this.param = (SM2KeyGenerationParameters)param;
    }

    public AsymmetricCipherKeyPair generateKeyPair()
    {
        ISDSCrypto device;
        try
        {
            // The device is obtained before branching, so a factory failure aborts either path
            // with a RuntimeCryptoException.
            device = SwxaDeviceFactory.getInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        String hsmIP = param.getHsmIP();

        if (param.getHsmKeyParameter() != null)
        {
            // The LMK-encryption option is rejected for stored keys, before any device query.
            if (param.getCipherKey())
            {
                throw new RuntimeCryptoException("Internal key pair can not be encrypted by LMK");
            }
            HsmKeyParameter hsmKeyParameter = param.getHsmKeyParameter();
            return generateInternalKeyPair(device, hsmKeyParameter, hsmIP);
        }
        else
        {
            int strength = param.getStrength();
            return generateExternalKeyPair(device, strength, hsmIP);
        }
    }

    /** 产生内部密钥对 */
    private AsymmetricCipherKeyPair generateInternalKeyPair(ISDSCrypto device,
        HsmKeyParameter hsmKeyParameter, String hsmIP)
    {
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();

        // 获取公钥
        SM2refPublicKey publicKey;
        try
        {
            // Looks up the public key by index, type and HSM address. Any device exception is
            // wrapped unchecked.
            publicKey = device.getSM2PublicKey(keyIndex, keyType, hsmIP);
        }
        catch (Exception ex)
        {
            throw new RuntimeCryptoException("Get SM2 public key error", ex);
        }
        int bits = publicKey.getBits();

        // The device gives raw coordinate values, which toPositiveInteger turns into non-negative
        // numbers.
        BigInteger x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
        BigInteger y = BigIntegerUitl.toPositiveInteger(publicKey.getY());

        // 设置私钥
        BigInteger d = new BigInteger(hsmKeyParameter.getsIndex() + "");

        return new AsymmetricCipherKeyPair(
            new SM2KeyParameters(
            hsmIP, keyIndex, keyType, bits, false, x, y),
            new SM2PrivateKeyParameters(
            hsmIP, keyIndex, keyType, bits, x, y, d));
    }

    /** 产生外部密钥对 */
    private AsymmetricCipherKeyPair generateExternalKeyPair(ISDSCrypto device,
        int strength, String hsmIP)
    {
        // 产生公、私钥
        SM2refKeyPair keyPair;
        try
        {
            // The cipher-key flag selects generation under the LMK or plain generation, both at
            // the requested strength.
            if (param.getCipherKey())
            {
                keyPair = device.generateSM2KeyPairWithLMK(strength, hsmIP);
            }
            else
            {
                keyPair = device.generateSM2KeyPair(strength, hsmIP);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeCryptoException("Generate SM2 key pair error", e);
        }

        SM2refPrivateKey privateKey = keyPair.getPrivateKey();

        // The scalar d is converted the same way as the coordinates, so both halves hold positive
        // values.
        BigInteger d = BigIntegerUitl.toPositiveInteger(privateKey.getD());

        SM2refPublicKey publicKey = keyPair.getPublicKey();

        BigInteger x = BigIntegerUitl.toPositiveInteger(publicKey.getX());
        BigInteger y = BigIntegerUitl.toPositiveInteger(publicKey.getY());
        int bits = publicKey.getBits();

        return new AsymmetricCipherKeyPair(
            new SM2KeyParameters(hsmIP, bits, false, x, y),
            new SM2PrivateKeyParameters(hsmIP, bits, x, y, d));
    }
}
