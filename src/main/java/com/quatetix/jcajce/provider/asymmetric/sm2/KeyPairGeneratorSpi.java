/*
 * Puts an SM2 key-pair engine behind the JCA KeyPairGenerator API. The engine is either software
 * or HSM, chosen when the object is built. Every constructor ends in initEngine, which selects the
 * engine and initializes it with defaults (point defaultG, a new SecureRandom, 256 bits, 12, the
 * cipherKey flag), so generateKeyPair works without a call to initialize. Both initialize
 * overloads rebuild param and re-init the same engine. generateKeyPair wraps the engine's
 * parameter objects in JCESM2PublicKey and JCESM2PrivateKey.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.generators.SM2HsmKeyPairGenerator;
import com.quatetix.crypto.generators.SM2KeyPairGenerator;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2Point;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;
import com.quatetix.jce.provider.SwxaProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KeyPairGeneratorSpi
    extends KeyPairGenerator
{
    public KeyPairGeneratorSpi(String algorithmName)
    {
        // cipherKey is still false here, because its field initializer runs after super returns
        // and before initEngine.
        super(algorithmName);
        initEngine();
    }

    public KeyPairGeneratorSpi()
    {
        // Gives the algorithm name "SM2" with cipherKey false.
        this(false);
    }

    static final BigInteger defaultPublicExponent = BigInteger.valueOf(0x10001);
    /**
     * Passed as the fourth argument of SM2KeyGenerationParameters in both initialize overloads.
     * initEngine passes the literal 12 instead.
     */
    static final int defaultTests = 12;

    //sm2 param
    static final BigInteger defaultGx = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",16);
    static final BigInteger defaultGy = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",16);
    /**
     * Built from defaultGx and defaultGy, and given to every size-based SM2KeyGenerationParameters
     * created here.
     */
    static final SM2Point defaultG = new SM2Point(defaultGx,defaultGy);


    /**
     * Replaced on each initialize, so the last call decides what the next generateKeyPair uses.
     */
    SM2KeyGenerationParameters param;
    SM2KeyPairGenerator engine;
    protected boolean cipherKey = false;

    public KeyPairGeneratorSpi(boolean cipherKey)
    {
        super("SM2");
        // Set before initEngine, so the default parameters already carry the flag.
        this.cipherKey = cipherKey;
        initEngine();
    }

    private void initEngine()
    {
        engine = new SM2KeyPairGenerator();
        // When the provider reports an HSM for KeyPairGenerator/SM2, the software engine made just
        // above is dropped for the HSM one.
        if (SwxaProvider.isHsm(null, "KeyPairGenerator", "SM2")) {
            engine = new SM2HsmKeyPairGenerator();
        }
        param = new SM2KeyGenerationParameters(defaultG, new SecureRandom(), 256, 12, cipherKey);
        engine.init(param);
    }

    public void initialize(
        int strength,
        SecureRandom random)
    {
        // strength is passed through as given. cipherKey keeps the value chosen at construction.
        param = new SM2KeyGenerationParameters(defaultG, random, strength, defaultTests, cipherKey);
        engine.init(param);
    }

    public void initialize(
            AlgorithmParameterSpec params,
            SecureRandom random)
            throws InvalidAlgorithmParameterException
    {
        if (params instanceof SM2HsmAlgorithmParameterSpec) {
            SM2HsmAlgorithmParameterSpec hsmParams = (SM2HsmAlgorithmParameterSpec)params;
            HsmKeyParameter hsmKeyParameter = hsmParams.getHsmKeyParameter();
            // With a key parameter, the parameters are built from it alone, so random and the
            // spec's key size are not used. Without one, a fresh key of getKeySize bits is
            // requested.
            if (hsmKeyParameter != null) {
                this.param = new SM2KeyGenerationParameters(hsmKeyParameter);
            } else {
                this.param = new SM2KeyGenerationParameters(defaultG, random, hsmParams.getKeySize(), defaultTests, cipherKey);
            }
            // Applied in both branches after param is built, so the HSM address is never lost.
            this.param.setHsmIP(hsmParams.getHsmIP());
            engine.init(param);
        } else {
            // Plain int-size initialization must use the other overload. Any other spec type, null
            // included, is rejected.
            throw new InvalidAlgorithmParameterException("parameter object not a SM2KeyGenParameterSpec or SM2HsmAlgorithmParameterSpec");
        }
    }

    public KeyPair generateKeyPair() {
        AsymmetricCipherKeyPair pair = engine.generateKeyPair();
        // The casts expect the engine to return SM2KeyParameters and SM2PrivateKeyParameters. Any
        // other type fails with ClassCastException.
        SM2KeyParameters pub = (SM2KeyParameters) pair.getPublic();
        SM2PrivateKeyParameters priv = (SM2PrivateKeyParameters) pair.getPrivate();
        JCESM2PublicKey publicKey = new JCESM2PublicKey(pub);
        // The private key is also given the public parameters.
        JCESM2PrivateKey privateKey = new JCESM2PrivateKey(priv, pub);
        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Has a no-argument constructor that turns on cipherKey, so its default and size-based
     * parameters request a cipher key.
     */
    public static class SM2CipherKey
            extends KeyPairGeneratorSpi
    {
        public SM2CipherKey()
        {
            super(true);
        }
    }
}
