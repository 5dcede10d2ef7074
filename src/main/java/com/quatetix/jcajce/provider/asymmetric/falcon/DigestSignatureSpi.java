/*
 * Implements a JCA Signature for Falcon: the message is hashed locally with a Bouncy Castle
 * digest, and the hash value is sent to an HSM device, which signs or verifies it. The init
 * methods copy the level, length and raw bytes of the provider's key into a device key structure,
 * record the HSM address and reset the digest. The update methods feed the digest, and engineSign
 * or engineVerify finalizes it before calling the device. The nested subclasses only choose the
 * digest: none, SHA-256 or SHA-512.
 */
package com.quatetix.jcajce.provider.asymmetric.falcon;

import org.bouncycastle.crypto.Digest;
import com.quatetix.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

public class DigestSignatureSpi
        extends SignatureSpi {
    /**
     * Device key structures built by the init methods. Signing reads refPrivateKey and verifying
     * reads refPublicKey. Each init overwrites hsmIP, so the address used is the one from the most
     * recent init of either kind.
     */
    private FalconRefPrivateKey refPrivateKey;
    private FalconRefPublicKey refPublicKey;
    /**
     * Set once by the nested subclass and reused for every message; it collects all update input
     * until sign or verify finalizes it.
     */
    private Digest digest;
    private String hsmIP;


    protected DigestSignatureSpi(Digest digest) {
        this.digest = digest;
    }

    @Override
    protected void engineInitVerify(PublicKey publicKey)
            throws InvalidKeyException {
        // Only the provider's own key class is accepted, because its level, length and bytes are
        // copied into the device structure.
        if (!(publicKey instanceof JCEFalconPublicKey)) {
            throw new InvalidKeyException("must be JCEFalconPublicKey");
        }

        JCEFalconPublicKey jcePublicKey = (JCEFalconPublicKey) publicKey;
        int securityLevel = jcePublicKey.getSecurityLevel();
        int keyLength = jcePublicKey.getKeyLength();
        byte[] keyData = jcePublicKey.getKeyData();
        this.refPublicKey = new FalconRefPublicKey(securityLevel, keyLength, keyData);
        this.hsmIP = jcePublicKey.getHsmIP();
        // The reset drops any bytes fed before this init, so a re-initialized object starts a new
        // message.
        digest.reset();
    }

    @Override
    protected void engineInitSign(PrivateKey privateKey)
            throws InvalidKeyException {

        if (!(privateKey instanceof JCEFalconPrivateKey)) {
            throw new InvalidKeyException("must be JCEFalconPrivateKey");
        }

        JCEFalconPrivateKey jcePrivateKey = (JCEFalconPrivateKey) privateKey;
        int securityLevel = jcePrivateKey.getSecurityLevel();
        int keyLength = jcePrivateKey.getKeyLength();
        byte[] keyData = jcePrivateKey.getKeyData();
        this.refPrivateKey = new FalconRefPrivateKey(securityLevel, keyLength, keyData);
        this.hsmIP = jcePrivateKey.getHsmIP();
        digest.reset();
    }

    @Override
    protected void engineSetParameter(String param, Object value)
            throws InvalidParameterException {
        // Both parameter setters throw the unchecked UnsupportedOperationException rather than the
        // declared checked exception, and engineGetParameter answers null for every name.
        throw new UnsupportedOperationException("not supported this function");
    }

    @Override
    protected void engineSetParameter(AlgorithmParameterSpec algorithmParameterSpec) throws InvalidAlgorithmParameterException {
        throw new UnsupportedOperationException("not supported this function");

    }

    @Override
    protected Object engineGetParameter(String param)
            throws InvalidParameterException {
        return null;
    }

    @Override
    protected void engineUpdate(byte b)
            throws SignatureException {
        digest.update(b);
    }

    @Override
    protected void engineUpdate(byte[] b, int off, int len)
            throws SignatureException {
        digest.update(b, off, len);
    }

    @Override
    protected byte[] engineSign()
            throws SignatureException {

        // The buffer is sized from the digest, for example 32 bytes for SHA256WithFalcon. With
        // NullDigest the size is the number of bytes buffered so far, so the raw message itself is
        // sent. doFinal also leaves the digest reset for the next message.
        byte[] data = new byte[digest.getDigestSize()];
        digest.doFinal(data, 0);

        ISDSCrypto device;
        try {
            // A device handle is fetched on every call, and failures here or in the device call
            // surface as the unchecked RuntimeCryptoException, not as SignatureException.
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        try {
            return device.falconSign(refPrivateKey, data, this.hsmIP);
        } catch (CryptoException e) {
            throw new RuntimeCryptoException("signature error", e);
        }
    }

    @Override
    protected boolean engineVerify(byte[] sigBytes)
            throws SignatureException {
        byte[] data = new byte[digest.getDigestSize()];
        digest.doFinal(data, 0);

        ISDSCrypto device;
        try {
            device = SwxaDeviceFactory.getInstance();
        } catch (Exception e) {
            throw new RuntimeCryptoException("Get HSM device instance error", e);
        }

        try {
            // The device decides validity and its boolean is returned as is; only a
            // CryptoException from the device becomes an exception.
            return device.falconVerify(refPublicKey, data, sigBytes, this.hsmIP);
        } catch (CryptoException e) {
            throw new RuntimeCryptoException("verify signature error", e);
        }
    }

    /**
     * No hashing: NullDigest buffers the whole message and passes it to the device unchanged.
     */
    public static class NoneWithFalcon
            extends DigestSignatureSpi {
        public NoneWithFalcon() {
            super(new NullDigest());
        }
    }

    public static class SHA256WithFalcon
            extends DigestSignatureSpi {
        public SHA256WithFalcon() {
            super(new SHA256Digest());
        }
    }

    public static class SHA512WithFalcon
            extends DigestSignatureSpi {
        public SHA512WithFalcon() {
            super(new SHA512Digest());
        }
    }

}
