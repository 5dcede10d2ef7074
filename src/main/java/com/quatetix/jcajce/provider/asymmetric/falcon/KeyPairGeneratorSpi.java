/*
 * Generates Falcon key pairs on an HSM and wraps the returned material in the provider's JCE key
 * classes. Initialization only records a security level and an HSM address. generateKeyPair asks
 * the device for a pair using those two values, so both keys carry the same level and address.
 */
package com.quatetix.jcajce.provider.asymmetric.falcon;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Extends KeyPairGenerator itself rather than its SPI, so this object serves as both engine and
 * generator.
 */
public class KeyPairGeneratorSpi
        extends KeyPairGenerator {
    /**
     * Level 1 and a null address apply when generateKeyPair is called without initialize.
     */
    private int securityLevel = 1;
    private String hsmIP;

    public KeyPairGeneratorSpi() {
        super("Falcon");
    }

    @Override
    public void initialize(int keySize) {
        // The size argument is stored as the security level without validation, and any address
        // set earlier is kept; for example, initialize(5) after a spec naming an HSM still targets
        // that HSM.
        this.securityLevel = keySize;
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // The SecureRandom is ignored because the key material is generated on the device.
        if (!(params instanceof FalconHsmAlgorithmParameterSpec)) {
            throw new InvalidAlgorithmParameterException("parameter object is not a FalconHsmAlgorithmParameterSpec");
        }

        FalconHsmAlgorithmParameterSpec hsmParams = (FalconHsmAlgorithmParameterSpec) params;

        this.securityLevel = hsmParams.getKeySize();
        this.hsmIP = hsmParams.getHsmIP();
    }

    @Override
    public KeyPair generateKeyPair() {
        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        FalconRefKeyPair refKeyPair;
        try {
            refKeyPair = device.generateFalconKeyPair(this.securityLevel, this.hsmIP);
        } catch (CryptoException e) {
            // Unlike the device lookup, a generation failure is wrapped in a plain
            // RuntimeException.
            throw new RuntimeException(e);
        }
        FalconRefPublicKey refPublicKey = refKeyPair.getPublicKey();
        FalconRefPrivateKey refPrivateKey = refKeyPair.getPrivateKey();

        // The level recorded on each key comes from this generator, while the length and bytes
        // come from the device structures.
        JCEFalconPublicKey publicKey = new JCEFalconPublicKey(this.securityLevel, refPublicKey.getKeyLength(), refPublicKey.getKeyData(), hsmIP);
        JCEFalconPrivateKey privateKey = new JCEFalconPrivateKey(this.securityLevel, refPrivateKey.getKeyLength(), refPrivateKey.getKeyData(), hsmIP);

        return new KeyPair(publicKey, privateKey);
    }
}
