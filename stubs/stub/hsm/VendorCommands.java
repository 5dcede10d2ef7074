/*
 * Part of the HSM stand-in (HSMStandIn): the ALi family of HSMCmd (keys under the LMK, cipher-key
 * encryption and GCM, KEK <-> LMK re-wrapping, SM2 and RSA operations with LMK-wrapped private
 * keys, also by the cipher-key SM2 calls of the final CMDCrypto, SM2 envelope to LMK), and the helpers the other vendor families (KekCommands,
 * BlockchainCommands) share. Written from HSMCmd's callers; BouncyCastle does the work.
 *
 * The LMK is an SM4 key made when the stand-in starts and held only in memory. A value "under the
 * LMK" is that value encrypted with SM4-CBC, ciphertext stealing and a zero IV, so it keeps its
 * length (16 bytes or more). LMK-wrapped key pairs: SM2 as SM2refPublicKey and SM2refPrivateKey
 * with D under the LMK; RSA as the RSAref structures with d, the primes, the exponents and the
 * coefficient under the LMK, slot by slot.
 */
package stub.hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.CTSBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

final class VendorCommands {

    // GM/T 0018 error codes beside those of HSMStandIn
    static final int SDR_ALGNOTSUPPORT = 0x01000009;
    static final int SDR_ALGMODNOTSUPPORT = 0x0100000A;
    static final int SDR_PKOPERR = 0x0100000B;
    static final int SDR_SKOPERR = 0x0100000C;
    static final int SDR_VERIFYERR = 0x0100000E;
    static final int SDR_SYMOPERR = 0x0100000F;
    static final int SDR_KEYERR = 0x01000015;
    static final int SDR_MACERR = 0x01000019;

    static final int RSA = 0x10000;
    static final int SM2 = 0x20000;

    /** Key-status type of SM2 key pairs: slot 2i-1 the signing pair of index i, 2i the encryption pair. */
    static final int SM2_KEYS = 3;

    static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));


    private final HSMStandIn hsm;
    private final byte[] lmk = new byte[16];

    private VendorCommands(HSMStandIn hsm) {
        this.hsm = hsm;
        hsm.random.nextBytes(lmk);
    }

    static void register(HSMStandIn hsm) {
        VendorCommands ali = new VendorCommands(hsm);
        hsm.register(HSMCmdCode.GENERATE_KEY_WITH_LMK, (c, f) -> HSMStandIn.prefixed(ali.lmk(true,
                ali.random(keyBytes(f.nextInt())))));
        hsm.register(HSMCmdCode.GENERATE_KEY_PAIR_WITH_LMK, ali::generateKeyPairWithLMK);
        hsm.register(HSMCmdCode.ENCRYPT_WITH_CIPHER_KEY, (c, f) -> ali.withCipherKey(true, f));
        hsm.register(HSMCmdCode.DECRYPT_WITH_CIPHER_KEY, (c, f) -> ali.withCipherKey(false, f));
        hsm.register(HSMCmdCode.ENCRYPT_WITH_CIPHER_KEY_GCM, (c, f) -> HSMStandIn.prefixed(ali.gcmWithCipherKey(true,
                f)));
        hsm.register(HSMCmdCode.DECRYPT_WITH_CIPHER_KEY_GCM, (c, f) -> gcmAnswer(ali.gcmWithCipherKey(false, f)));
        hsm.register(HSMCmdCode.ENCRYPT_KEK_GCM_TO_LMK, ali::kekToLmk);
        hsm.register(HSMCmdCode.ENCRYPT_LMK_TO_KEK_GCM, ali::lmkToKek);
        hsm.register(HSMCmdCode.SM2_SIGN_WITH_ENCRYPTED_KEY, (c, f) -> HSMStandIn.prefixed(RsaSm2Commands.sm2Sign(
                ali.lmkSM2(f.nextBytes()), f.nextBytes(), hsm.random)));
        hsm.register(HSMCmdCode.SM2_DECRYPT_WITH_ENCRYPTED_KEY, (c, f) -> HSMStandIn.prefixed(sm2Decrypt(
                ali.lmkSM2(f.nextBytes()), f.nextBytes())));
        hsm.register(HSMCmdCode.SM2_SIGN_WITH_CIPHER_KEY, (c, f) -> HSMStandIn.prefixed(RsaSm2Commands.sm2Sign(ali.cipherKey(f),
                f.nextBytes(), hsm.random)));
        hsm.register(HSMCmdCode.SM2_DECRYPT_WITH_CIPHER_KEY, (c, f) -> HSMStandIn.prefixed(sm2Decrypt(ali.cipherKey(f),
                f.nextBytes())));
        hsm.register(HSMCmdCode.RSA_PRIVATE_KEY_OPERATION_WITH_ENCRYPTED_KEY, ali::rsaWithEncryptedKey);
        hsm.register(HSMCmdCode.GENERATE_HMAC_WITH_ENCRYPTED_KEY, ali::hmacWithCipherKey);
        hsm.register(HSMCmdCode.ENVELOP_KEY_TO_LMK, ali::envelopKeyToLmk);
        KekCommands.register(hsm, ali);
        BlockchainCommands.register(hsm);
    }

    // ---- helpers of all vendor families

    byte[] random(int length) {
        byte[] data = new byte[length];
        hsm.random.nextBytes(data);
        return data;
    }

    static int keyBytes(int bits) throws HSMStandIn.HSMError {
        if (bits != 128 && bits != 192 && bits != 256) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        return bits / 8;
    }

    /** The raw value of the symmetric key (KEK) at the index. */
    HSMStandIn.HeldKey symmetricKey(int index) throws HSMStandIn.HSMError {
        HSMStandIn.HeldKey key = hsm.keys.get(HSMStandIn.SYMMETRIC_KEYS).get(index);
        if (key == null) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return key;
    }

    /** The private key of the SM2 pair in the slot (see SM2_KEYS). */
    BigInteger sm2Key(int slot) throws HSMStandIn.HSMError {
        HSMStandIn.HeldKey key = hsm.keys.get(SM2_KEYS).get(slot);
        if (key == null) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return new BigInteger(1, key.value.length == 32 ? key.value : sm2PrivateKey(key.value).getD());
    }

    static SM2refPrivateKey sm2PrivateKey(byte[] data) throws HSMStandIn.HSMError {
        SM2refPrivateKey key = new SM2refPrivateKey();
        try {
            key.decode(data);
        } catch (CryptoException e) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        return key;
    }

    static byte[] sm2PublicKey(BigInteger d) throws HSMStandIn.HSMError {
        ECPoint q = SM2_DOMAIN.getG().multiply(d).normalize();
        return encode(new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()));
    }

    private static BlockCipher engine(int alg) throws HSMStandIn.HSMError {
        switch (alg & ~0xFF) {
        case 0x2000:
            return new SM4Engine();
        case 0x400:
            return AESEngine.newInstance();
        case 0x800:
            return new DESedeEngine();
        default:
            throw new HSMStandIn.HSMError(SDR_ALGNOTSUPPORT);
        }
    }

    /**
     * ECB, CBC, CFB, OFB or CTR of SM4, AES or 3DES (ids as in SymmetryUtil), no padding.
     */
    static byte[] crypt(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] in) throws HSMStandIn.HSMError {
        BlockCipher engine = engine(alg);
        int blockSize = engine.getBlockSize();
        BufferedBlockCipher cipher;
        switch (alg & 0xFF) {
        case 0x01:
            cipher = new DefaultBufferedBlockCipher(engine);
            break;
        case 0x02:
            cipher = new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
            break;
        case 0x04:
            cipher = new DefaultBufferedBlockCipher(CFBBlockCipher.newInstance(engine, blockSize * 8));
            break;
        case 0x08:
            cipher = new DefaultBufferedBlockCipher(new OFBBlockCipher(engine, blockSize * 8));
            break;
        case 0x20:
            cipher = new DefaultBufferedBlockCipher(SICBlockCipher.newInstance(engine));
            break;
        default:
            throw new HSMStandIn.HSMError(SDR_ALGMODNOTSUPPORT);
        }
        CipherParameters params = new KeyParameter(key);
        if ((alg & 0xFF) != 0x01) {
            if (iv == null || iv.length < blockSize) {
                throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
            }
            params = new ParametersWithIV(params, iv, 0, blockSize);
        }
        try {
            cipher.init(encrypt, params);
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int length = cipher.processBytes(in, 0, in.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new HSMStandIn.HSMError(SDR_SYMOPERR);
        }
    }

    /**
     * GCM of SM4 or AES with a 16-byte tag: encrypting gives cipher || tag, decrypting takes it; a
     * wrong tag is SDR_MACERR.
     */
    static byte[] gcm(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] aad, byte[] in)
            throws HSMStandIn.HSMError {
        if ((alg & 0xFF) != 0x40 || (alg & ~0xFF) == 0x800) {
            throw new HSMStandIn.HSMError(SDR_ALGMODNOTSUPPORT);
        }
        GCMModeCipher cipher = GCMBlockCipher.newInstance(engine(alg));
        try {
            cipher.init(encrypt, new AEADParameters(new KeyParameter(key), 128, iv, aad));
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int length = cipher.processBytes(in, 0, in.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException e) {
            throw new HSMStandIn.HSMError(SDR_MACERR);
        } catch (RuntimeException e) {
            throw new HSMStandIn.HSMError(SDR_SYMOPERR);
        }
    }

    /** A value put under (wrap) or taken from the LMK. */
    byte[] lmk(boolean wrap, byte[] value) throws HSMStandIn.HSMError {
        if (value.length < 16) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        CTSBlockCipher cipher = new CTSBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(wrap, new ParametersWithIV(new KeyParameter(lmk), new byte[16]));
        byte[] out = new byte[value.length];
        try {
            int length = cipher.processBytes(value, 0, value.length, out, 0);
            cipher.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        return out;
    }

    /** The private key of an SM2refPrivateKey whose D is under the LMK. */
    BigInteger lmkSM2(byte[] encoded) throws HSMStandIn.HSMError {
        BigInteger d = new BigInteger(1, lmk(false, sm2PrivateKey(encoded).getD()));
        if (d.signum() == 0 || d.compareTo(SM2_DOMAIN.getN()) >= 0) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        return d;
    }

    /**
     * [int key index: 0][int usage][bytes SM2refPrivateKey with D under the LMK]: the SM2 cipher key
     * of SM2_SIGN_WITH_CIPHER_KEY and SM2_DECRYPT_WITH_CIPHER_KEY.
     */
    private BigInteger cipherKey(HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        fields.nextInt(); // usage
        if (index != 0) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        return lmkSM2(fields.nextBytes());
    }

    /** Decrypts an SM2refCipher. */
    static byte[] sm2Decrypt(BigInteger d, byte[] encodedCipher) throws HSMStandIn.HSMError {
        SM2refCipher cipher = new SM2refCipher();
        try {
            cipher.decode(encodedCipher);
        } catch (CryptoException e) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        return sm2Decrypt(d, cipher.getX(), cipher.getY(), cipher.getM(), cipher.getC());
    }

    static byte[] sm2Decrypt(BigInteger d, byte[] x, byte[] y, byte[] m, byte[] c) throws HSMStandIn.HSMError {
        byte[] in = new byte[1 + 96 + c.length];
        in[0] = 4;
        System.arraycopy(x, 0, in, 1, 32);
        System.arraycopy(y, 0, in, 33, 32);
        System.arraycopy(m, 0, in, 65, 32);
        System.arraycopy(c, 0, in, 97, c.length);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        try {
            engine.init(false, new ECPrivateKeyParameters(d, SM2_DOMAIN));
            return engine.processBlock(in, 0, in.length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new HSMStandIn.HSMError(SDR_SKOPERR);
        }
    }

    // ---- ALi handlers

    /**
     * [int algorithm: SM2 0x20000 or RSA 0x10000][int bits]: answers the public key and the
     * private key with its secret parts under the LMK.
     */
    private byte[] generateKeyPairWithLMK(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        int bits = fields.nextInt();
        if (alg == SM2) {
            BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2_DOMAIN.getN().subtract(BigInteger.ONE),
                    hsm.random);
            return HSMStandIn.prefixed(sm2PublicKey(d), encode(new SM2refPrivateKey(lmk(true,
                    BigIntegers.asUnsignedByteArray(32, d)))));
        }
        if (alg != RSA) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        if (bits < 1024 || bits > 4096 || bits % 8 != 0) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), hsm.random, bits, 100));
        RSAPrivateCrtKeyParameters key = (RSAPrivateCrtKeyParameters) generator.generateKeyPair().getPrivate();
        int len = bits <= 2048 ? 256 : 512;
        byte[] m = BigIntegers.asUnsignedByteArray(len, key.getModulus());
        byte[] e = BigIntegers.asUnsignedByteArray(len, key.getPublicExponent());
        byte[] d = lmk(true, BigIntegers.asUnsignedByteArray(len, key.getExponent()));
        byte[][] prime = { slot(len / 2, key.getP()), slot(len / 2, key.getQ()) };
        byte[][] pexp = { slot(len / 2, key.getDP()), slot(len / 2, key.getDQ()) };
        byte[] coef = slot(len / 2, key.getQInv());
        if (len == 256) {
            return HSMStandIn.prefixed(encode(new RSArefPublicKeyLite(bits, m, e)),
                    encode(new RSArefPrivateKeyLite(bits, m, e, d, prime, pexp, coef)));
        }
        return HSMStandIn.prefixed(encode(new RSArefPublicKeyEx(bits, m, e)),
                encode(new RSArefPrivateKeyEx(bits, m, e, d, prime, pexp, coef)));
    }

    private byte[] slot(int length, BigInteger value) throws HSMStandIn.HSMError {
        return lmk(true, BigIntegers.asUnsignedByteArray(length, value));
    }

    /**
     * [int algorithm][bytes key under the LMK][bytes IV][bytes data].
     */
    private byte[] withCipherKey(boolean encrypt, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        byte[] key = lmk(false, fields.nextBytes());
        byte[] iv = fields.nextBytes();
        return HSMStandIn.prefixed(crypt(encrypt, alg, key, iv, fields.nextBytes()));
    }

    /**
     * [int algorithm][bytes key under the LMK][bytes IV][bytes data][bytes AAD].
     */
    private byte[] gcmWithCipherKey(boolean encrypt, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        byte[] key = lmk(false, fields.nextBytes());
        byte[] iv = fields.nextBytes();
        byte[] in = fields.nextBytes();
        return gcm(encrypt, alg, key, iv, fields.nextBytes(), in);
    }

    /** The body DecryptCipherGCMResponse reads: [remaining length][result 0][data length][bytes data]. */
    private static byte[] gcmAnswer(byte[] data) {
        byte[] field = HSMStandIn.prefixed(data);
        byte[] answer = Arrays.copyOf(HSMStandIn.ints(8 + field.length, 0, data.length), 12 + field.length);
        System.arraycopy(field, 0, answer, 12, field.length);
        return answer;
    }

    /** The KEK of a re-wrap: the value under the LMK when given (key type 0), else the key at the index. */
    private byte[] kek(HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int keyType = fields.nextInt();
        int index = fields.nextInt();
        byte[] key = fields.nextBytes();
        return keyType == 0 ? lmk(false, key) : symmetricKey(index).value;
    }

    /**
     * EncryptKekGCM2LMKRequest: the KEK's GCM cipher and tag of a key, answered as the key under
     * the LMK.
     */
    private byte[] kekToLmk(HSMStandIn.Connection connection, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        byte[] kek = kek(fields);
        byte[] iv = fields.nextBytes();
        byte[] aad = fields.nextBytes();
        byte[] tag = fields.nextBytes();
        byte[] cipher = fields.nextBytes();
        byte[] in = Arrays.copyOf(cipher, cipher.length + tag.length);
        System.arraycopy(tag, 0, in, cipher.length, tag.length);
        return HSMStandIn.prefixed(lmk(true, gcm(false, alg, kek, iv, aad, in)));
    }

    /**
     * EncryptLMK2KekGCMRequest: a key under the LMK, answered as [int cipher length][cipher][int
     * 16][tag] of the KEK's GCM, the input layout EncryptKekGCM2LMKRequest takes back.
     */
    private byte[] lmkToKek(HSMStandIn.Connection connection, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        byte[] kek = kek(fields);
        byte[] iv = fields.nextBytes();
        byte[] aad = fields.nextBytes();
        byte[] out = gcm(true, alg, kek, iv, aad, lmk(false, fields.nextBytes()));
        int length = out.length - 16;
        byte[] answer = new byte[out.length + 8];
        System.arraycopy(HSMStandIn.ints(length), 0, answer, 0, 4);
        System.arraycopy(out, 0, answer, 4, length);
        System.arraycopy(HSMStandIn.ints(16), 0, answer, 4 + length, 4);
        System.arraycopy(out, length, answer, 8 + length, 16);
        return HSMStandIn.prefixed(answer);
    }

    /**
     * [bytes RSAref private key with its secret parts under the LMK][bytes data]: the raw private
     * key operation.
     */
    private byte[] rsaWithEncryptedKey(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        byte[] encoded = fields.nextBytes();
        byte[] data = fields.nextBytes();
        byte[][] parts; // bits, m, d, p, q
        try {
            if (encoded.length == RSArefPrivateKeyLite.sizeof()) {
                RSArefPrivateKeyLite key = new RSArefPrivateKeyLite();
                key.decode(encoded);
                parts = new byte[][] { BytesUtil.int2bytes(key.getBits()), key.getM(), key.getD(), key.getPrime()[0],
                        key.getPrime()[1] };
            } else {
                RSArefPrivateKeyEx key = new RSArefPrivateKeyEx();
                key.decode(encoded);
                parts = new byte[][] { BytesUtil.int2bytes(key.getBits()), key.getM(), key.getD(), key.getPrime()[0],
                        key.getPrime()[1] };
            }
        } catch (CryptoException e) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        BigInteger n = new BigInteger(1, parts[1]);
        BigInteger d = new BigInteger(1, lmk(false, parts[2]));
        BigInteger p = new BigInteger(1, lmk(false, parts[3]));
        BigInteger q = new BigInteger(1, lmk(false, parts[4]));
        BigInteger in = new BigInteger(1, data);
        if (n.signum() == 0 || !p.multiply(q).equals(n) || in.compareTo(n) >= 0) {
            throw new HSMStandIn.HSMError(SDR_SKOPERR);
        }
        return HSMStandIn.prefixed(BigIntegers.asUnsignedByteArray((BytesUtil.bytes2int(parts[0]) + 7) / 8, in.modPow(d, n)));
    }

    /**
     * [bytes SM2refPrivateKey with D under the LMK][bytes envelope, 340 bytes]: the envelope is
     * [int symmetric algorithm][SM2refCipher of the session key with C in a 136-byte slot (the
     * GM/T 0018 maximum)][SM2refPublicKey][32 bytes: the private key encrypted with the session
     * key, ECB]. The LMK key opens the session key, the session key the private key, which must
     * match the public key; answers that private key as SM2refPrivateKey with D under the LMK.
     */
    private byte[] envelopKeyToLmk(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        BigInteger opener = lmkSM2(fields.nextBytes());
        byte[] envelope = fields.nextBytes();
        if (envelope.length != 340) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        int alg = BytesUtil.bytes2int(envelope, 0);
        int length = BytesUtil.bytes2int(envelope, 100);
        if (length < 1 || length > 136) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_INARGERR);
        }
        byte[] sessionKey = sm2Decrypt(opener, Arrays.copyOfRange(envelope, 4, 36), Arrays.copyOfRange(envelope, 36,
                68), Arrays.copyOfRange(envelope, 68, 100), Arrays.copyOfRange(envelope, 104, 104 + length));
        byte[] d = crypt(false, alg, sessionKey, null, Arrays.copyOfRange(envelope, 308, 340));
        BigInteger key = new BigInteger(1, d);
        if (key.signum() == 0 || key.compareTo(SM2_DOMAIN.getN()) >= 0
                || !Arrays.equals(Arrays.copyOfRange(sm2PublicKey(key), 4, 68), Arrays.copyOfRange(envelope, 244, 308))) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        return HSMStandIn.prefixed(encode(new SM2refPrivateKey(lmk(true, d))));
    }

    /** GenerateMACWithEncryptedKeyRequest: [int hash alg][bytes key under the LMK][bytes data]. */
    private byte[] hmacWithCipherKey(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        HMac mac = new HMac(HashMacCommands.digest(fields.nextInt()));
        mac.init(new KeyParameter(lmk(false, fields.nextBytes())));
        byte[] data = fields.nextBytes();
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return HSMStandIn.prefixed(out);
    }

    /** The encoding of a key structure. */
    static byte[] encode(IKeyPair struct) throws HSMStandIn.HSMError {
        try {
            return struct.encode();
        } catch (CryptoException e) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_UNKNOWERR);
        }
    }
}
