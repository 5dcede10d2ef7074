/*
 * Generates Kyber key pairs on an HSM device and wraps them as JCE keys. Configuration stores a
 * security level, default 1, and an optional hsmIP. generateKeyPair then asks the device from
 * SwxaDeviceFactory for a pair at that level and hsmIP. It builds both JCE keys with the
 * generator's level and hsmIP, but with the device's key lengths and bytes.
 */
package com.quatetix.jcajce.provider.asymmetric.kyber;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KeyPairGeneratorSpi extends KeyPairGenerator {
    private int securityLevel = 1;
    private String hsmIP;

    public KeyPairGeneratorSpi() {
        super("Kyber");
    }

    @Override
    public void initialize(int securityLevel) {
        // Stored unchecked, and hsmIP is left as it is; only the spec path passes the 1, 3 or 5
        // check in KyberHsmAlgorithmParameterSpec.
        this.securityLevel = securityLevel;
    }

    @Override
    public void initialize(AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidAlgorithmParameterException {
        if (!(algorithmParameterSpec instanceof KyberHsmAlgorithmParameterSpec)) {
            throw new InvalidAlgorithmParameterException("parameter object is not a KyberHsmAlgorithmParameterSpec");
        }

        KyberHsmAlgorithmParameterSpec hsmSpec = (KyberHsmAlgorithmParameterSpec)algorithmParameterSpec;
        this.securityLevel = hsmSpec.getKeySize();
        this.hsmIP = hsmSpec.getHsmIP();
    }

    @Override
    public KeyPair generateKeyPair() {
        ISDSCrypto hsmDevice;
        // Device lookup failures and generation failures both become unchecked exceptions, as
        // generateKeyPair declares none.
        try {
            hsmDevice = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        KyberRefKeyPair generateKeys;
        try {
            generateKeys = hsmDevice.generateKyberKeyPair(this.securityLevel, this.hsmIP);
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }

        KyberRefPublicKey publicKey = generateKeys.getPublicKey();
        KyberRefPrivateKey privateKey = generateKeys.getPrivateKey();

        JCEKyberPublicKey jcePublicKey = new JCEKyberPublicKey(this.securityLevel, publicKey.getKeyLength(),
                publicKey.getKeyData(), this.hsmIP);
        JCEKyberPrivateKey jcePrivateKey = new JCEKyberPrivateKey(this.securityLevel, privateKey.getKeyLength(),
                privateKey.getKeyData(), this.hsmIP);

        return new KeyPair(jcePublicKey, jcePrivateKey);
    }
}
