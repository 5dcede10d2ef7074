/*
 * Encrypts with an SM2 public key and decrypts with an SM2 private key, using BouncyCastle's SM2
 * engine in C1C3C2 mode and translating its raw bytes to and from SM2CipherStructure. init stores
 * the key, the direction and an optional random. processBlock builds a fresh BouncyCastle engine
 * on every call, so calls share no engine state. SM2HsmEngine reuses init and these fields.
 */
package com.quatetix.crypto.engines;

import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.util.BigIntegerUitl;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.Arrays;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * SM2 encryption in software (BouncyCastle on sm2p256v1). The ciphertext is a DER SM2CipherStructure.
 */
public class SM2Engine {
    static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE);

    protected SM2KeyParameters key;
    protected boolean forEncryption;
    private SecureRandom random;

    public void init(boolean forEncryption, CipherParameters param) {
        // Reset so that a random from an earlier init is not reused; without one, encryption draws
        // a new SecureRandom on each call.
        random = null;
        if (param instanceof ParametersWithRandom) {
            random = ((ParametersWithRandom) param).getRandom();
            param = ((ParametersWithRandom) param).getParameters();
        }
        this.key = (SM2KeyParameters) param;
        this.forEncryption = forEncryption;
    }

    public int getInputBlockSize() {
        // The input and output sizes swap between the two directions.
        return forEncryption ? 136 : 136 + 107;
    }

    public int getOutputBlockSize() {
        return forEncryption ? 136 + 107 : 136;
    }

    public byte[] processBlock(byte[] in, int inOff, int inLen) {
        if (key == null) {
            throw new IllegalStateException("SM2 engine not initialised");
        }
        org.bouncycastle.crypto.engines.SM2Engine engine =
                new org.bouncycastle.crypto.engines.SM2Engine(org.bouncycastle.crypto.engines.SM2Engine.Mode.C1C3C2);
        try {
            if (forEncryption) {
                ECPublicKeyParameters pub = new ECPublicKeyParameters(
                        SM2_CURVE.getCurve().createPoint(key.getX(), key.getY()), SM2_DOMAIN);
                engine.init(true, new ParametersWithRandom(pub, random == null ? new SecureRandom() : random));
                byte[] c1c3c2 = engine.processBlock(in, inOff, inLen);
                // BouncyCastle's output is C1 (0x04 || X || Y, 65 bytes), then the 32-byte SM3
                // hash C3, then C2 with the plaintext's length; this slice drops the 0x04. For a
                // 16-byte plaintext the array is 113 bytes: X at 1..33, Y at 33..65, the hash at
                // 65..97 and C2 at 97..113.
                byte[] c1 = Arrays.copyOfRange(c1c3c2, 1, 65);
                return new SM2CipherStructure(BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(c1, 0, 32)),
                        BigIntegerUitl.toPositiveInteger(Arrays.copyOfRange(c1, 32, 64)),
                        Arrays.copyOfRange(c1c3c2, 65, 97), Arrays.copyOfRange(c1c3c2, 97, c1c3c2.length))
                        .getEncoded("DER");
            }
            SM2CipherStructure cipher = SM2CipherStructure.getInstance(Arrays.copyOfRange(in, inOff, inOff + inLen));
            // Rebuilds the C1C3C2 layout from the structure. BouncyCastle reads C1 as a
            // full-length uncompressed point, so each coordinate goes through
            // asUnsigned32ByteArray.
            byte[] c1c3c2 = Arrays.concatenate(new byte[] { 0x04 }, BigIntegerUitl.asUnsigned32ByteArray(cipher.getX()),
                    BigIntegerUitl.asUnsigned32ByteArray(cipher.getY()));
            c1c3c2 = Arrays.concatenate(c1c3c2, cipher.getM(), cipher.getC());
            // Decryption needs SM2PrivateKeyParameters. Any other key fails the cast inside the
            // try and is reported as a decryption error.
            engine.init(false, new ECPrivateKeyParameters(((SM2PrivateKeyParameters) key).getD(), SM2_DOMAIN));
            return engine.processBlock(c1c3c2, 0, c1c3c2.length);
        } catch (IOException e) {
            throw new RuntimeCryptoException("Construct SM2 ciphertext structure error", e);
        } catch (Exception e) {
            throw new RuntimeCryptoException("SM2 " + (forEncryption ? "encryption" : "decryption") + " error", e);
        }
    }
}
