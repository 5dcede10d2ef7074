/*
 * Implements JCA Dilithium signing and verification where the message is hashed locally and only
 * the finished hash goes to an HSM. Each init method converts the JCE key into the device key
 * structure, records the key's HSM address, sets randomizeSigning back to 1 and resets the digest.
 * Update calls feed the digest, and engineSign and engineVerify finish it and hand the result to
 * the device from SwxaDeviceFactory. The nested subclasses fix the digest to SHA-256, SHA-384,
 * SHA-512 or NullDigest. A parameter spec must be set after initSign, because initSign overwrites
 * the flag.
 */
package com.quatetix.jcajce.provider.asymmetric.dilithium;

import org.bouncycastle.crypto.Digest;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

public class DigestSignatureSpi extends SignatureSpi {
    /**
     * Holds the data passed to update; doFinal in engineSign or engineVerify finishes it and
     * leaves it reset for the next message.
     */
    private Digest digest;
    /**
     * Randomized-signing flag given to the device at signing: 1 by default, 0 or 1 when set
     * through DilithiumSignatureAlgorithmParameterSpec; verification does not use it.
     */
    private int randomizeSigning = 1;
    private DilithiumRefPublicKey dilithiumRefPublicKey;
    /**
     * Init sets only the key for the current mode; the other keeps whatever an earlier init
     * stored.
     */
    private DilithiumRefPrivateKey dilithiumRefPrivateKey;
    /**
     * Copied from the key at each init and passed to the device with every sign or verify call;
     * null when the key carries no address.
     */
    private String hsmIP;

    protected DigestSignatureSpi(Digest digest) {
        this.digest = digest;
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (!(publicKey instanceof JCEDilithiumPublicKey))
            throw new InvalidKeyException("must be JCEDilithiumPublicKey");

        JCEDilithiumPublicKey key = (JCEDilithiumPublicKey) publicKey;

        int securityLevel = key.getSecurityLevel();
        int keyLength = key.getKeyLength();
        byte[] keyData = key.getKeyData();
        dilithiumRefPublicKey = new DilithiumRefPublicKey(securityLevel, keyLength, keyData);
        randomizeSigning = 1;
        hsmIP = key.getHsmIP();
        // Discards bytes left from an unfinished earlier operation so they do not end up in this
        // message's hash.
        digest.reset();
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof JCEDilithiumPrivateKey))
            throw new InvalidKeyException("must be JCEDilithiumPrivateKey");

        JCEDilithiumPrivateKey key = (JCEDilithiumPrivateKey) privateKey;

        int securityLevel = key.getSecurityLevel();
        int keyLength = key.getKeyLength();
        byte[] keyData = key.getKeyData();

        dilithiumRefPrivateKey = new DilithiumRefPrivateKey(securityLevel, keyLength, keyData);
        randomizeSigning = 1;
        hsmIP = key.getHsmIP();
        digest.reset();
    }

    @Override
    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException {
        // Signals with an unchecked UnsupportedOperationException rather than
        // InvalidParameterException.
        throw new UnsupportedOperationException("not supported this function");
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec algorithmParameterSpec) throws InvalidAlgorithmParameterException {
        if (!(algorithmParameterSpec instanceof DilithiumSignatureAlgorithmParameterSpec))
            throw new InvalidAlgorithmParameterException("must be DilithiumSignatureAlgorithmParameterSpec");

        DilithiumSignatureAlgorithmParameterSpec dilithiumSignatureAlgorithmParameterSpec =
                (DilithiumSignatureAlgorithmParameterSpec) algorithmParameterSpec;
        // The spec constructor already limited the value to 0 or 1.
        randomizeSigning = dilithiumSignatureAlgorithmParameterSpec.getRandomizeSigning();
    }

    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }

    @Override
    protected void engineUpdate(byte b) throws SignatureException {
        digest.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        digest.update(b, off, len);
    }

    @Override
    protected byte[] engineSign() throws SignatureException {
        // The buffer length comes from the digest: 32 bytes for SHA-256, 48 for SHA-384, 64 for
        // SHA-512; for NullDigest it equals the number of bytes buffered, so the whole message is
        // sent unhashed.
        byte[] msg = new byte[digest.getDigestSize()];
        digest.doFinal(msg, 0);

        ISDSCrypto device;
        try {
            // Device lookup errors surface as the unchecked RuntimeCryptoException, not as
            // SignatureException.
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        try {
            return device.dilithiumSign(dilithiumRefPrivateKey, randomizeSigning, msg, hsmIP);
        } catch (CryptoException ex) {
            throw new RuntimeCryptoException("signature error", ex);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        byte[] msg = new byte[digest.getDigestSize()];
        digest.doFinal(msg, 0);

        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }
        try {
            // A device error is thrown as RuntimeCryptoException rather than reported as false.
            return device.dilithiumVerify(dilithiumRefPublicKey, msg, sigBytes, hsmIP);
        } catch (CryptoException ex) {
            throw new RuntimeCryptoException("verify signature error", ex);
        }
    }

    static public class SHA256WithDilithium extends DigestSignatureSpi {
        public SHA256WithDilithium() {
            super(new SHA256Digest());
        }
    }

    static public class SHA384WithDilithium extends DigestSignatureSpi {
        public SHA384WithDilithium() {
            super(new SHA384Digest());
        }
    }

    static public class SHA512WithDilithium extends DigestSignatureSpi {
        public SHA512WithDilithium() {
            super(new SHA512Digest());
        }
    }

    static public class NoneWithDilithium extends DigestSignatureSpi {
        public NoneWithDilithium() {
            super(new NullDigest());
        }
    }
}
