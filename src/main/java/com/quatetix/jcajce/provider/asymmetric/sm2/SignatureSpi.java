/*
 * Signs and verifies SM3WithSM2. engineInitVerify or engineInitSign turns the key into
 * SM2KeyParameters; init hands these to the encoding, and reset seeds the running SM3 digest with
 * Z, which depends on the ID and the public point. Updates then feed the message after Z. Sign and
 * verify finish the hash into e and call reset, so the object can be reused with the same key.
 * Setting a new ID after init recomputes Z and discards any input already fed.
 */
package com.quatetix.jcajce.provider.asymmetric.sm2;

import com.quatetix.crypto.encodings.SM2SignatureEncoding;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.Strings;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/**
 * SM3WithSM2 (GM/T 0009): e = SM3(Z || message) with Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA),
 * signed by SM2SignatureEncoding (software, device, or LMK-encrypted key). Takes this provider's SM2
 * keys and any EC key on the SM2 curve; the default ID is "1234567812345678", SM2ParameterSpec sets
 * another. The signature is a DER SM2SignStructure.
 */
public class SignatureSpi extends java.security.SignatureSpi {
    /**
     * Supplies the curve constants hashed into Z and the base point used to derive the point of
     * plain EC private keys.
     */
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final byte[] DEFAULT_ID = Strings.toByteArray("1234567812345678");

    /**
     * Passed to encoding.init on every init; only SM3WithSM2CipherKey sets it true.
     */
    private final boolean cipherKey;
    private final SM3Digest digest = new SM3Digest();
    private final SM2SignatureEncoding encoding = new SM2SignatureEncoding();
    private byte[] id = DEFAULT_ID;
    /**
     * Set by the engineInit methods; reset and getZ read its point, so it must be set before
     * either runs.
     */
    private SM2KeyParameters key;

    protected SignatureSpi(boolean cipherKey) {
        this.cipherKey = cipherKey;
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        if (publicKey instanceof JCESM2PublicKey) {
            JCESM2PublicKey k = (JCESM2PublicKey) publicKey;
            // This provider's own public key keeps its device location (hsmIP, index, type) so the
            // encoding can use it.
            key = new SM2KeyParameters(k.getHsmIP(), k.getKeyIndex(), k.getKeyType(), k.getBits(), false,
                    k.getW().getAffineX(), k.getW().getAffineY());
        } else if (publicKey instanceof ECPublicKey) {
            ECPublicKey k = (ECPublicKey) publicKey;
            // Any other ECPublicKey is taken as a 256-bit SM2 key by its point alone; its curve
            // parameters are not checked.
            key = new SM2KeyParameters(256, false, k.getW().getAffineX(), k.getW().getAffineY());
        } else {
            throw new InvalidKeyException("Not an SM2 public key: " + (publicKey == null ? null : publicKey.getClass().getName()));
        }
        init(false);
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        if (privateKey instanceof JCESM2PrivateKey) {
            JCESM2PrivateKey k = (JCESM2PrivateKey) privateKey;
            // A label, when present, is used instead of the index and type.
            if (k.getLabel() != null) {
                key = new SM2PrivateKeyParameters(k.getHsmIP(), k.getLabel(), k.getBits(), k.getX(), k.getY(), k.getS());
            } else {
                key = new SM2PrivateKeyParameters(k.getHsmIP(), k.getKeyIndex(), k.getKeyType(), k.getBits(), k.getX(),
                        k.getY(), k.getS());
            }
        } else if (privateKey instanceof ECPrivateKey) {
            BigInteger d = ((ECPrivateKey) privateKey).getS();
            // A plain ECPrivateKey carries no point, so it is derived as d·G on the SM2 curve for
            // Z.
            org.bouncycastle.math.ec.ECPoint q = SM2_CURVE.getG().multiply(d).normalize();
            key = new SM2PrivateKeyParameters(null, 256, q.getAffineXCoord().toBigInteger(),
                    q.getAffineYCoord().toBigInteger(), d);
        } else {
            throw new InvalidKeyException("Not an SM2 private key: " + (privateKey == null ? null : privateKey.getClass().getName()));
        }
        // Z needs xA and yA, so a key without its point cannot be initialized for signing.
        if (key.getX() == null || key.getY() == null) {
            throw new InvalidKeyException("SM2 private key without its public point");
        }
        init(true);
    }

    private void init(boolean forSigning) {
        // The encoding must be initialized with the key before reset starts a new message.
        encoding.init(forSigning, key, cipherKey);
        reset();
    }

    private void reset() {
        // Drops any partial input and restarts the hash with the 32-byte Z prefix.
        digest.reset();
        byte[] z = getZ();
        digest.update(z, 0, z.length);
    }

    private byte[] getZ() {
        SM3Digest d = new SM3Digest();
        // ENTL is the ID length in bits, written as two big-endian bytes; the default 16-byte ID
        // gives 128, that is 0x00 then 0x80. Only the low 16 bits are written.
        int entl = id.length * 8;
        d.update((byte) (entl >> 8));
        d.update((byte) entl);
        d.update(id, 0, id.length);
        // Fields are hashed in the fixed order a, b, xG, yG, xA, yA.
        addField(d, SM2_CURVE.getCurve().getA().toBigInteger());
        addField(d, SM2_CURVE.getCurve().getB().toBigInteger());
        addField(d, SM2_CURVE.getG().getAffineXCoord().toBigInteger());
        addField(d, SM2_CURVE.getG().getAffineYCoord().toBigInteger());
        addField(d, key.getX());
        addField(d, key.getY());
        byte[] z = new byte[d.getDigestSize()];
        d.doFinal(z, 0);
        return z;
    }

    private static void addField(SM3Digest d, BigInteger v) {
        // Each value is written as 32 big-endian bytes, left-padded with zeros; for example, 5
        // becomes 31 zero bytes followed by 0x05.
        byte[] b = BigIntegers.asUnsignedByteArray(32, v);
        d.update(b, 0, b.length);
    }

    protected void engineUpdate(byte b) {
        digest.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) {
        digest.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        // SM3 output is 32 bytes, giving e = SM3(Z || message).
        byte[] e = new byte[32];
        digest.doFinal(e, 0);
        // The digest is re-seeded before signing, so the next message starts clean even if signing
        // throws.
        reset();
        try {
            return encoding.sign(e, 0, e.length);
        } catch (RuntimeException ex) {
            throw new SignatureException("SM2 signature error", ex);
        }
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        byte[] e = new byte[32];
        digest.doFinal(e, 0);
        reset();
        try {
            // The signature bytes and e go to the encoding, which decodes the DER structure and
            // checks it.
            return encoding.verify(sigBytes, 0, sigBytes.length, e, 0, e.length);
        } catch (RuntimeException ex) {
            throw new SignatureException("SM2 verification error", ex);
        }
    }

    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof SM2ParameterSpec)) {
            throw new InvalidAlgorithmParameterException("only SM2ParameterSpec supported");
        }
        // Z is rebuilt only once a key is present, because getZ reads the key's point; before
        // init, the new ID takes effect at the next engineInit call.
        id = ((SM2ParameterSpec) params).getID();
        if (key != null) {
            reset();
        }
    }

    @Deprecated
    protected void engineSetParameter(String param, Object value) {
        // Throws instead of silently ignoring string parameters.
        throw new UnsupportedOperationException("use engineSetParameter(AlgorithmParameterSpec)");
    }

    @Deprecated
    protected Object engineGetParameter(String param) {
        throw new UnsupportedOperationException("engineGetParameter unsupported");
    }

    public static class SM3WithSM2 extends SignatureSpi {
        public SM3WithSM2() {
            // This variant runs the encoding with cipherKey false.
            super(false);
        }
    }

    public static class SM3WithSM2CipherKey extends SignatureSpi {
        public SM3WithSM2CipherKey() {
            // This variant runs the encoding with cipherKey true.
            super(true);
        }
    }
}
