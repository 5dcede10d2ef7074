/*
 * Does not create keys but reads key pairs that already exist on the device. initialize records
 * the slot decoded from the strength. generateKeyPair obtains the device from SwxaDeviceFactory
 * and lets the subclass export that slot's public key as a JCA key. The public key is paired with
 * an HsmPrivateKey holding only index, type and bits. Each generateKeyPair call reads the device
 * again.
 */
package com.quatetix.jcajce.provider.hsm;

import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.util.KeyUtil;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

/**
 * Key pairs stored on the device, as the HSM key store asks for them: initialize(sIndex << 16)
 * names the slot (KeyGenerationParameters turns such a strength into an HsmKeyParameter), the
 * public key is exported from the device and the private key stays there as an HsmPrivateKey.
 */
public abstract class HsmKeyPairGenerator extends KeyPairGenerator {
    /**
     * This stays null until initialize succeeds, and generateKeyPair checks it.
     */
    private HsmKeyParameter hsmKeyParameter;

    protected HsmKeyPairGenerator(String algorithm) {
        super(algorithm);
    }

    public void initialize(int strength, SecureRandom random) {
        // KeyGenerationParameters decides whether the strength names a slot. If it yields none,
        // the call is refused and any slot set earlier stays.
        HsmKeyParameter parameter = new KeyGenerationParameters(random, strength).getHsmKeyParameter();
        if (parameter == null) {
            throw new InvalidParameterException("Only key pairs on the device: initialize(sIndex << 16)");
        }
        this.hsmKeyParameter = parameter;
    }

    public KeyPair generateKeyPair() {
        // initialize must be called before a pair can be produced.
        if (hsmKeyParameter == null) {
            throw new IllegalStateException("Call initialize(sIndex << 16) first");
        }
        ISDSCrypto device;
        try {
            // Any failure to reach the device becomes an unchecked RuntimeCryptoException.
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        // These are the index and type as HsmKeyParameter derives them; for example, type 0 with
        // sIndex 5 gives index 3 and type 1 (sign).
        int keyIndex = hsmKeyParameter.getKeyIndex();
        int keyType = hsmKeyParameter.getKeyType();
        try {
            return exportKeyPair(device, keyIndex, keyType);
        } catch (Exception e) {
            // Export failures are wrapped with the generator's algorithm name in the message.
            throw new RuntimeCryptoException("Get " + getAlgorithm() + " public key error", e);
        }
    }

    /**
     * Implementations read the public key at keyIndex/keyType and return it with the matching
     * HsmPrivateKey.
     */
    protected abstract KeyPair exportKeyPair(ISDSCrypto device, int keyIndex, int keyType) throws Exception;

    public static class RSA extends HsmKeyPairGenerator {
        public RSA() {
            super("RSA");
        }

        protected KeyPair exportKeyPair(ISDSCrypto device, int keyIndex, int keyType) throws Exception {
            IRSArefPublicKey key = device.getRSAPublicKey(keyIndex, keyType);
            byte[] m;
            byte[] e;
            // The device returns either a Lite structure or, in every other case here, an Ex
            // structure; both expose the modulus and exponent as bytes.
            if (key instanceof RSArefPublicKeyLite) {
                m = ((RSArefPublicKeyLite) key).getM();
                e = ((RSArefPublicKeyLite) key).getE();
            } else {
                m = ((RSArefPublicKeyEx) key).getM();
                e = ((RSArefPublicKeyEx) key).getE();
            }
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(1, m), new BigInteger(1, e)));
            return new KeyPair(publicKey, new HsmPrivateKey("RSA", keyIndex, keyType, key.getBits()));
        }
    }

    public static class ECDSA extends HsmKeyPairGenerator {
        public ECDSA() {
            super("ECDSA");
        }

        protected KeyPair exportKeyPair(ISDSCrypto device, int keyIndex, int keyType) throws Exception {
            ECDSArefPublicKey key = device.getECDSAPublicKey(keyIndex, keyType);
            // KeyUtil builds the JCA EC public key from the device's bits, curve type and
            // coordinates.
            PublicKey publicKey = KeyUtil.getECDSAPublicKey(key.getBits(), key.getCurvetype(), key.getX(), key.getY());
            // The private key is labelled "EC", although this generator is registered as "ECDSA".
            return new KeyPair(publicKey, new HsmPrivateKey("EC", keyIndex, keyType, key.getBits()));
        }
    }
}
