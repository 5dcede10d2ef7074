/*
 * Produces RSA key pairs through a hardware security module via TASSUtil and wraps them as this
 * library's RSA public and CRT private key parameters. init stores the generation parameters, and
 * generateKeyPair chooses between a stored device key, when an HsmKeyParameter is present, and
 * newly generated keys of the requested strength. For a stored key, only the modulus and public
 * exponent come from the device. The private parameters then carry the key index, type, an
 * sIndex-derived number and fixed CRT values. For new keys, every CRT component is copied from the
 * generated private key.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.params.RSAKeyGenerationParameters;
import com.quatetix.crypto.params.RSAKeyParameters;
import com.quatetix.crypto.params.RSAPrivateCrtKeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.tass.TASSUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

/** 定义RSA算法密钥对生成类 */
public class RSAHsmTASSKeyPairGenerator extends RSAKeyPairGenerator
{
    /**
     * Set by init. generateKeyPair throws NullPointerException if it is still null.
     */
    private RSAKeyGenerationParameters param;

    /** 构造函数 */
    public RSAHsmTASSKeyPairGenerator()
    {
    }

    /** 初始化密钥对产生器 */
    public void init(KeyGenerationParameters param)
    {
        this.param = (RSAKeyGenerationParameters)param;
    }

    /**
     * 产生密钥对
     * @return RSA密钥对
     */
    public AsymmetricCipherKeyPair generateKeyPair()
    {
        String hsmIP = param.getHsmIP();
        if (param.getHsmKeyParameter() != null)
        {
            HsmKeyParameter hsmKeyParameter = param.getHsmKeyParameter();
            return generateInternalKeyPair(hsmKeyParameter,hsmIP);
        }
        else
        {
            int strength = param.getStrength();
            return generateExternalKeyPair(strength,hsmIP);
        }
    }

    /** 产生内部密钥对 */
    private AsymmetricCipherKeyPair generateInternalKeyPair(HsmKeyParameter hsmKeyParameter,String hsmIP)
    {
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();

        // Only the public half of the stored pair is read. The bit length is measured from the
        // modulus rather than taken from the parameters.
        KeyPair keyPair = TASSUtil.getInternalKeyPair("RSA", keyIndex, keyType);
        RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
        BigInteger e =  publicKey.getPublicExponent();
        BigInteger n =  publicKey.getModulus();
        int bits = TASSUtil.getBits(n);

        // 设置私钥
        BigInteger d = new BigInteger(hsmKeyParameter.getsIndex() + "");
        // These five values are fixed literals turned into numbers from their UTF-8 bytes. They do
        // not depend on the device key.
        BigInteger p1= new BigInteger("ff3563654cf386303bf992e36d247c426a49582bce1176ef0141e07ca5cebe36f1bfd17168d93bebe4f793f138426f25271111bbbde41b26ae5b0e08ad34e29d".getBytes(StandardCharsets.UTF_8));
        BigInteger p2= new BigInteger("2efc3edef58e42763465786a4249c9ed74edf7121cb76198c840f5c47f60ce5e420ef1a99e6ca5eaa643059dec32db231225e58aafeaaf00972ddbbee0799ed9".getBytes(StandardCharsets.UTF_8));
        BigInteger q1= new BigInteger("567770b31f3ca54498ce0e4f150a97b2f51ec65e2c9140fb9032dfa0f14223965d34993dfcccdee4eb2eaa46647e1a0dd769d6282d46dff04ca4cac482effe71".getBytes(StandardCharsets.UTF_8));
        BigInteger q2= new BigInteger("2a56191b994dacb8a275c2e594d14f1cda5e3955324f2d8fcdca7ab5d093108961e7fbe304e44eb8f838b247f37aaf6f343169974e6a8b1277b6b3867f2744d9".getBytes(StandardCharsets.UTF_8));
        BigInteger coef= new BigInteger("750602341519eb77e4311c9e91a31c5677d3b6e88d8be594436b110573afc8a5e4e4957495ad88624958ff732f97f0d71a37cd64abbf260ff9907a0c68c027f4".getBytes(StandardCharsets.UTF_8));

        // 生成密钥对
        return new AsymmetricCipherKeyPair(
            new RSAKeyParameters(hsmIP, keyIndex, keyType, bits, false, n, e),
            new RSAPrivateCrtKeyParameters(hsmIP, keyIndex, keyType, bits, n, e, d, p1, p2, q1, q2, coef));
    }

    /** 产生外部密钥对 */
    private AsymmetricCipherKeyPair generateExternalKeyPair( int strength,String hsmIP)
    {
        // The algorithm-specific argument is null and strength sets the modulus size. The cast
        // assumes the device returns a CRT-form private key and throws ClassCastException
        // otherwise.
        KeyPair keyPair = TASSUtil.generateKeyPair("RSA", null, strength);
        RSAPrivateCrtKey  rsaPrivateCrtKey = (RSAPrivateCrtKey)keyPair.getPrivate();

        // 产生公、私钥
        BigInteger e = rsaPrivateCrtKey.getPublicExponent();
        BigInteger n = rsaPrivateCrtKey.getModulus();
        BigInteger d = rsaPrivateCrtKey.getPrivateExponent();

        // Names map to CRT order: p1 and p2 are the primes P and Q, q1 and q2 are their exponents,
        // and coef is the CRT coefficient.
        BigInteger p1 = rsaPrivateCrtKey.getPrimeP();
        BigInteger p2 = rsaPrivateCrtKey.getPrimeQ();
        BigInteger q1 = rsaPrivateCrtKey.getPrimeExponentP();
        BigInteger q2 = rsaPrivateCrtKey.getPrimeExponentQ();
        BigInteger coef = rsaPrivateCrtKey.getCrtCoefficient();

        // 生成密钥对
        return new AsymmetricCipherKeyPair(
            new RSAKeyParameters(hsmIP, strength, false, n, e),
            new RSAPrivateCrtKeyParameters(hsmIP, strength, n, e, d, p1, p2, q1, q2, coef));
    }
}
