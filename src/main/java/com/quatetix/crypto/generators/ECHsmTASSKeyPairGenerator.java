/*
 * Produces EC key pairs through a hardware security module via TASSUtil and wraps them as this
 * library's EC key parameters. init stores the generation parameters, and generateKeyPair branches
 * on whether an HsmKeyParameter is present. An internal pair is a key already stored in the
 * device, looked up by index and type. Its public point and curve come from the device's encoding,
 * and its private scalar field holds the parameter's sIndex value. An external pair is newly
 * generated on P-256 or P-384, and its real scalar d and point Q are returned along with the
 * caller's domain parameters.
 */
package com.quatetix.crypto.generators;

import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec.TAECPrivateKey;
import cn.com.tass.jce.castle.core.jcajce.provider.asymmetric.ec.TAECPublicKey;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.asymmetric.ec.SwJCEECPrivateKey;
import com.quatetix.jcajce.provider.asymmetric.ec.SwJCEECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.tass.TASSUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.spec.ECPoint;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** EC 非对称密钥对产生器 */
public class ECHsmTASSKeyPairGenerator extends ECKeyPairGenerator
{
    public ECHsmTASSKeyPairGenerator()
    {
    }

    /**
     * Public and set only by init. generateKeyPair dereferences it, so calling it before init
     * throws NullPointerException.
     */
    public ECKeyGenerationParameters keyGenerationParameters;

    public void init(KeyGenerationParameters param)
    {
        this.keyGenerationParameters = (ECKeyGenerationParameters)param;
    }

    public AsymmetricCipherKeyPair generateKeyPair()
    {
        String hsmIP = keyGenerationParameters.getHsmIP();

        // A present HsmKeyParameter selects a stored device key. Otherwise the curve name,
        // strength and domain parameters drive fresh generation.
        if (keyGenerationParameters.getHsmKeyParameter() != null)
        {
            HsmKeyParameter hsmKeyParameter = keyGenerationParameters.getHsmKeyParameter();
            return generateInternalKeyPair(hsmKeyParameter, hsmIP);
        }
        else
        {
            String curveTypeName = keyGenerationParameters.getCurveType();
            int strength = keyGenerationParameters.getStrength();
            ECDomainParameters ecDomainParameters = keyGenerationParameters.getDomainParameters();
            return generateExternalKeyPair(curveTypeName, strength, ecDomainParameters, hsmIP);
        }
    }

    /** 产生内部密钥对 */
    private AsymmetricCipherKeyPair generateInternalKeyPair(HsmKeyParameter hsmKeyParameter, String hsmIP)
    {
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();
        // Fetches the stored ECDSA pair by index and type. Only its public half is used below.
        KeyPair keyPair = TASSUtil.getInternalKeyPair("ECDSA", keyIndex, keyType);
        TAECPublicKey publicKey = (TAECPublicKey)keyPair.getPublic();

        // 国密sdk公钥格式
        SwJCEECPublicKey derPublicKey = new SwJCEECPublicKey("ECDSA",
            new X509EncodedKeySpec(publicKey.getEncoded()), SwxaProvider.CONFIGURATION);

        // Bit length and device curve code are read back from the re-parsed key, so the curve is
        // taken from the device key rather than from the generation parameters.
        int bits = derPublicKey.getBits();
        int cureType = derPublicKey.getCurveType();
        BigInteger x = derPublicKey.getW().getAffineX();
        BigInteger y = derPublicKey.getW().getAffineY();

        // Maps the curve code and bit length to a curve name, then to domain parameters. A lookup
        // failure is rethrown unchecked.
        String curveName = ECUtils.getCurveTypeName(cureType, bits);
        ECDomainParameters params;
        try
        {
            params = ECUtils.getECDomainParametersFromName(curveName);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new RuntimeCryptoException("generateECDSAKeyPair(keysize, curetype) error: ", e);
        }

        // The private key object carries the key index, type and this sIndex-derived number, not a
        // scalar read from the device.
        BigInteger d = new BigInteger(hsmKeyParameter.getsIndex() + "");
        ECPoint g = new ECPoint(x, y);
        // Converts the JCA point into a point on the looked-up curve so both halves share the same
        // params.
        org.bouncycastle.math.ec.ECPoint Q = EC5Util.convertPoint(params.getCurve(), g);
        return new AsymmetricCipherKeyPair(
            new ECPublicKeyParameters(hsmIP, keyIndex, keyType, bits, cureType, Q, params),
            new ECPrivateKeyParameters(hsmIP, keyIndex, keyType, bits, cureType, d, params, null));
    }

    /** 产生外部密钥对 */
    private AsymmetricCipherKeyPair generateExternalKeyPair(String curveTypeName, int strength, ECDomainParameters params, String hsmIP)
    {
        // 设备内部曲线代号
        int cureType = ECUtils.getSwCurveType(curveTypeName);

        String taName;
        // Only P-256 and P-384 are accepted, compared case-insensitively, and each is mapped to
        // the name the device call expects. Any other name throws before the device is contacted.
        if ("P-256".equalsIgnoreCase(curveTypeName))
        {
            taName = "p-256";
        }
        else if ("P-384".equalsIgnoreCase(curveTypeName))
        {
            taName = "SECP384R1";
        }
        else
        {
            throw new RuntimeCryptoException("Not support this " + curveTypeName);
        }

        // The size argument is 0 because the curve name determines the key size.
        KeyPair keyPair = TASSUtil.generateKeyPair("ECDSA",taName,0);
        TAECPrivateKey privateKey = (TAECPrivateKey)keyPair.getPrivate();
        // Re-parses the device private key from its PKCS#8 encoding to read the bit length and
        // scalar d.
        SwJCEECPrivateKey derPrivateKey = new SwJCEECPrivateKey("ECDSA", new PKCS8EncodedKeySpec(privateKey.getEncoded()), SwxaProvider.CONFIGURATION);
        int bits = derPrivateKey.getBits();
        BigInteger d = derPrivateKey.getD();

        TAECPublicKey  publicKey = (TAECPublicKey)keyPair.getPublic();
        ECPoint g = publicKey.getW();
        // The point is placed on the curve from the caller's domain parameters, so those need to
        // describe the same curve as curveTypeName.
        org.bouncycastle.math.ec.ECPoint Q = EC5Util.convertPoint(params.getCurve(), g);
        return new AsymmetricCipherKeyPair(
            new ECPublicKeyParameters(hsmIP, bits, cureType, Q, params),
            new ECPrivateKeyParameters(hsmIP, bits, cureType, d, params));
    }
}
