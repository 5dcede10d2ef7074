/*
 * Generates Dilithium key pairs on an HSM and wraps both halves as JCE keys that carry the
 * security level and HSM address chosen at initialize. Without initialize, level 2 and a null
 * address are used.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KeyPairGeneratorSpi extends KeyPairGenerator {
    private Integer securityLevel = 2;
    private String hsmIP;

    public KeyPairGeneratorSpi() {
        super("Dilithium");
    }

    @Override
    public void initialize(int keySize) {
        // The size argument is used as the security level and is not range-checked here; the HSM
        // address is left unchanged.
        this.securityLevel = keySize;
    }

    @Override
    public void initialize(AlgorithmParameterSpec algorithmParameterSpec, SecureRandom secureRandom) throws InvalidAlgorithmParameterException {
        // The SecureRandom argument is not used; the device generates the key.
        if (!(algorithmParameterSpec instanceof DilithiumHsmAlgorithmParameterSpec)) {
            throw new InvalidAlgorithmParameterException("parameter object is not a DilithiumHsmAlgorithmParameterSpec");
        }

        DilithiumHsmAlgorithmParameterSpec dilithiumHsmAlgorithmParameterSpec =
                (DilithiumHsmAlgorithmParameterSpec) algorithmParameterSpec;
        // The spec constructor has already limited the level to 2, 3 or 5.
        this.securityLevel = dilithiumHsmAlgorithmParameterSpec.getKeySize();
        this.hsmIP = dilithiumHsmAlgorithmParameterSpec.getHsmIP();
    }

    public KeyPair generateKeyPair() {
        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        DilithiumRefKeyPair dilithiumRefKeyPair;
        try {
            dilithiumRefKeyPair = device.generateDilithiumKeyPair(securityLevel, hsmIP);
        } catch (CryptoException e) {
            // Generation errors are wrapped in a plain RuntimeException, unlike the device lookup
            // above.
            throw new RuntimeException(e);
        }
        DilithiumRefPublicKey dilithiumRefPublicKey = dilithiumRefKeyPair.getPublicKey();
        DilithiumRefPrivateKey dilithiumRefPrivateKey = dilithiumRefKeyPair.getPrivateKey();

        // The security level comes from this generator, not from the device key; lengths and bytes
        // come from the device.
        JCEDilithiumPublicKey jceDilithiumPublicKey = new JCEDilithiumPublicKey(
                this.securityLevel, dilithiumRefPublicKey.getKeyLength(),
                dilithiumRefPublicKey.getKeyData(), this.hsmIP);
        // Both keys get the same HSM address, so DigestSignatureSpi passes that address when using
        // either key.
        JCEDilithiumPrivateKey jceDilithiumPrivateKey = new JCEDilithiumPrivateKey(
                this.securityLevel, dilithiumRefPrivateKey.getKeyLength(),
                dilithiumRefPrivateKey.getKeyData(), this.hsmIP);
        return new KeyPair(jceDilithiumPublicKey, jceDilithiumPrivateKey);
    }

}
