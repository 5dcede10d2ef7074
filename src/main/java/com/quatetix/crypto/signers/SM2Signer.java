/*
 * Signs and verifies SM2 in software on sm2p256v1, taking the caller's e as input and producing or
 * checking a DER SM2SignStructure. init stores the key, the direction and an optional random. sign
 * needs an SM2PrivateKeyParameters for d, while verify uses only the key's x and y as the public
 * point.
 */
package com.quatetix.crypto.signers;

import com.quatetix.asn1.pkcs.SM2SignStructure;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 signature in software over a given 32-byte e (the caller hashes Z and the message with SM3).
 * The signature is a DER SM2SignStructure.
 */
public class SM2Signer {
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    /** Longest DER signature: SEQUENCE of two 33-byte INTEGERs. */
    private static final int MAX_SIGNATURE_LENGTH = 72;

    protected SM2KeyParameters key;
    protected boolean forSign;
    private SecureRandom random;

    public void init(boolean forSign, CipherParameters param) {
        // Reset so that a random from an earlier init is not reused; sign then draws a new
        // SecureRandom.
        random = null;
        if (param instanceof ParametersWithRandom) {
            random = ((ParametersWithRandom) param).getRandom();
            param = ((ParametersWithRandom) param).getParameters();
        }
        this.key = (SM2KeyParameters) param;
        this.forSign = forSign;
    }

    public int getInputBlockSize() {
        return MAX_SIGNATURE_LENGTH;
    }

    public int getOutputBlockSize() {
        return MAX_SIGNATURE_LENGTH;
    }

    public byte[] sign(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 sign engine not initialised");
        }
        BigInteger n = SM2_CURVE.getN();
        BigInteger d = ((SM2PrivateKeyParameters) key).getD();
        // e is read unsigned, so any input length is accepted and a high first byte stays
        // positive.
        BigInteger e = new BigInteger(1, java.util.Arrays.copyOfRange(in, inOff, inOff + inLen));
        SecureRandom rnd = random == null ? new SecureRandom() : random;
        BigInteger r, s;
        do {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), rnd);
            BigInteger x1 = SM2_CURVE.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            r = e.add(x1).mod(n);
            // r = (e + x1) mod n. A zero r, or r + k = n, is rejected and a new k is drawn: s is
            // forced to zero so the loop condition repeats. For example, if e + x1 equals n, then
            // r is 0.
            if (r.signum() == 0 || r.add(k).equals(n)) {
                s = BigInteger.ZERO;
                continue;
            }
            // s = (1 + d)^-1 · (k − r·d) mod n. modInverse fails only if 1 + d is a multiple of n,
            // which the generator's range of [1, n-2] for d rules out.
            s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
        } while (r.signum() == 0 || s.signum() == 0);
        try {
            return new SM2SignStructure(r, s).getEncoded("DER");
        } catch (IOException ex) {
            throw new RuntimeCryptoException("Construct SM2 signature structure error", ex);
        }
    }

    public boolean verify(byte[] in, int inOff, int inLen, byte[] sigBytes, int sigOff, int sigLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 sign engine not initialised");
        }
        SM2SignStructure sig;
        try {
            sig = SM2SignStructure.getInstance(java.util.Arrays.copyOfRange(sigBytes, sigOff, sigOff + sigLen));
        } catch (Exception ex) {
            throw new RuntimeCryptoException("SM2 signature structure error", ex);
        }
        BigInteger n = SM2_CURVE.getN();
        BigInteger r = sig.getR();
        BigInteger s = sig.getS();
        // Both values must lie in [1, n-1]; anything else, including zero or n, fails before any
        // point is computed.
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        // t = (r + s) mod n. For example, r = n-1 and s = 1 give t = 0, which is rejected.
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        BigInteger e = new BigInteger(1, java.util.Arrays.copyOfRange(in, inOff, inOff + inLen));
        ECPoint q = SM2_CURVE.getCurve().createPoint(key.getX(), key.getY());
        // Computes s·G + t·Q in one multi-scalar step. The signature holds when (e + the x of that
        // point) mod n equals r.
        ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2_CURVE.getG(), s, q, t).normalize();
        return e.add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }
}
