/*
 * Generates SM2 key pairs in software. init stores the parameters and must run first;
 * generateKeyPair then draws d, computes Q = d·G on sm2p256v1 and returns both halves tagged with
 * the parameters' HSM address and a 256-bit size.
 */
package com.quatetix.crypto.generators;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * SM2 key pairs in software on sm2p256v1.
 */
public class SM2KeyPairGenerator {
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");

    private KeyGenerationParameters param;

    public void init(KeyGenerationParameters param) {
        this.param = param;
    }

    public AsymmetricCipherKeyPair generateKeyPair() {
        SecureRandom random = param.getRandom() == null ? new SecureRandom() : param.getRandom();
        BigInteger n = SM2_CURVE.getN();
        // d in [1, n-2], so that 1 + d stays invertible for signing
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.valueOf(2)), random);
        // normalize() converts Q to affine form, which getAffineXCoord and getAffineYCoord
        // require.
        ECPoint q = SM2_CURVE.getG().multiply(d).normalize();
        BigInteger x = q.getAffineXCoord().toBigInteger();
        BigInteger y = q.getAffineYCoord().toBigInteger();
        String hsmIP = param.getHsmIP();
        // The public half carries false where the private constructor passes true. The private
        // half also keeps x and y so it can supply its public point.
        return new AsymmetricCipherKeyPair(new SM2KeyParameters(hsmIP, 256, false, x, y),
                new SM2PrivateKeyParameters(hsmIP, 256, x, y, d));
    }
}
