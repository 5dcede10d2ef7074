/*
 * Part of the HSM stand-in (HSMStandIn), registered by VendorCommands: the KEK-protected keys of
 * the BeiJingCA family, the enveloped ECC key pair import of JiDaAnXin and the AML GCM encryption
 * of WenTianLiangZi. Written from HSMCmd's callers; BouncyCastle does the work.
 *
 * KEK-protected keys: the KEK is the symmetric key at the KEK index, used in the ECB mode named by
 * the KEK algorithm (AES 0x401 or SM4 0x2001). A protected SM2 private key is its 32-byte D under
 * the KEK; a protected RSA private key is its PKCS#1 RSAPrivateKey DER, PKCS#7-padded, under the
 * KEK; a protected symmetric key is the key under the KEK. SM2 signatures are r || s; with the SM3
 * hash (1) they are SM2 signatures of the data with the default user ID, with hash 0 of the
 * digest given as data, with SHA-256 (4) of the data's SHA-256. RSA signatures are PKCS#1 v1.5
 * (hash 0: the data is the DigestInfo to sign).
 *
 * AML GCM: the SM2 private key (index 0: the SM2refPrivateKey given; else the internal pair, the
 * signing pair for 0x20100, the encryption pair otherwise) decrypts the client random Rc (an
 * SM2 cipher x || y || M || C); Rc holds the key and then the IV of the CBC mode that decrypts
 * the encrypted PIN; the answer is the GCM encryption (cipher || tag) of PIN || Rs || U with the
 * symmetric key (index 0: the key given) under the IV and AAD given.
 */
package stub.hsm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

final class KekCommands {

    private final HSMStandIn hsm;
    private final VendorCommands vendor;

    private KekCommands(HSMStandIn hsm, VendorCommands vendor) {
        this.hsm = hsm;
        this.vendor = vendor;
    }

    static void register(HSMStandIn hsm, VendorCommands vendor) {
        KekCommands kek = new KekCommands(hsm, vendor);
        hsm.register(HSMCmdCode.GENERATE_ENC_KEY_PAIR_WITH_KEK, kek::generateEncKeyPair);
        hsm.register(HSMCmdCode.SIGN_WITH_ENC_PRIVATE_KEY, kek::sign);
        hsm.register(HSMCmdCode.GENERATE_SYM_ENC_KEY, (c, f) -> {
            int alg = f.nextInt();
            int index = f.nextInt();
            return HSMStandIn.prefixed(kek.underKek(true, alg, index, vendor.random(VendorCommands.keyBytes(
                    f.nextInt()))));
        });
        hsm.register(HSMCmdCode.SYM_ENCRYPT_WITH_ENC_KEY, (c, f) -> kek.symWithEncKey(true, f));
        hsm.register(HSMCmdCode.SYM_DECRYPT_WITH_ENC_KEY, (c, f) -> kek.symWithEncKey(false, f));
        hsm.register(HSMCmdCode.DECRYPT_WITH_ENC_PRIVATE_KEY, kek::decryptWithEncPrivateKey);
        hsm.register(HSMCmdCode.IMPORT_ENVELOPED_KEY_PAIR_ECC, kek::importEnvelopedKeyPair);
        hsm.register(HSMCmdCode.AML_ENCRYPT_GCM, kek::amlEncryptGCM);
    }

    private static HSMStandIn.HSMError error(int code) {
        return new HSMStandIn.HSMError(code);
    }

    /** A value put under (encrypt) or taken from the KEK at the index, in ECB. */
    private byte[] underKek(boolean encrypt, int kekAlg, int kekIndex, byte[] value) throws HSMStandIn.HSMError {
        if (kekAlg != 0x401 && kekAlg != 0x2001) {
            throw error(VendorCommands.SDR_ALGNOTSUPPORT);
        }
        return VendorCommands.crypt(encrypt, kekAlg, vendor.symmetricKey(kekIndex).value, null, value);
    }

    private static byte[] pad(byte[] data) {
        int padding = 16 - data.length % 16;
        byte[] out = Arrays.copyOf(data, data.length + padding);
        Arrays.fill(out, data.length, out.length, (byte) padding);
        return out;
    }

    private static byte[] unpad(byte[] data) throws HSMStandIn.HSMError {
        int padding = data.length == 0 ? 0 : data[data.length - 1] & 0xFF;
        if (padding < 1 || padding > 16 || padding > data.length) {
            throw error(VendorCommands.SDR_SYMOPERR);
        }
        return Arrays.copyOf(data, data.length - padding);
    }

    private RSAPrivateCrtKeyParameters rsaKey(int kekAlg, int kekIndex, byte[] encPrivateKey)
            throws HSMStandIn.HSMError {
        try {
            RSAPrivateKey key = RSAPrivateKey.getInstance(unpad(underKek(false, kekAlg, kekIndex, encPrivateKey)));
            return new RSAPrivateCrtKeyParameters(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
                    key.getPrime1(), key.getPrime2(), key.getExponent1(), key.getExponent2(), key.getCoefficient());
        } catch (IllegalArgumentException e) {
            throw error(VendorCommands.SDR_KEYERR);
        }
    }

    private BigInteger sm2Key(int kekAlg, int kekIndex, byte[] encPrivateKey) throws HSMStandIn.HSMError {
        BigInteger d = new BigInteger(1, underKek(false, kekAlg, kekIndex, encPrivateKey));
        if (d.signum() == 0 || d.compareTo(VendorCommands.SM2_DOMAIN.getN()) >= 0) {
            throw error(VendorCommands.SDR_KEYERR);
        }
        return d;
    }

    /** [int algorithm][int bits][int KEK index][int KEK algorithm]: public key, protected private key. */
    private byte[] generateEncKeyPair(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        int bits = fields.nextInt();
        int kekIndex = fields.nextInt();
        int kekAlg = fields.nextInt();
        if (alg == VendorCommands.SM2) {
            BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE,
                    VendorCommands.SM2_DOMAIN.getN().subtract(BigInteger.ONE), hsm.random);
            return HSMStandIn.prefixed(VendorCommands.sm2PublicKey(d), underKek(true, kekAlg, kekIndex,
                    BigIntegers.asUnsignedByteArray(32, d)));
        }
        if (alg != VendorCommands.RSA || bits < 1024 || bits > 4096) {
            throw error(VendorCommands.SDR_ALGNOTSUPPORT);
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), hsm.random, bits, 100));
        RSAPrivateCrtKeyParameters key = (RSAPrivateCrtKeyParameters) generator.generateKeyPair().getPrivate();
        int len = bits <= 2048 ? 256 : 512;
        byte[] m = BigIntegers.asUnsignedByteArray(len, key.getModulus());
        byte[] e = BigIntegers.asUnsignedByteArray(len, key.getPublicExponent());
        byte[] der;
        try {
            der = new RSAPrivateKey(key.getModulus(), key.getPublicExponent(), key.getExponent(), key.getP(),
                    key.getQ(), key.getDP(), key.getDQ(), key.getQInv()).getEncoded();
        } catch (IOException ex) {
            throw error(HSMStandIn.SDR_UNKNOWERR);
        }
        return HSMStandIn.prefixed(VendorCommands.encode(len == 256 ? new RSArefPublicKeyLite(bits, m, e)
                : new RSArefPublicKeyEx(bits, m, e)), underKek(true, kekAlg, kekIndex, pad(der)));
    }

    /**
     * [int sign algorithm][int hash][int KEK algorithm][int KEK index][bytes protected private
     * key][bytes data]: the signature.
     */
    private byte[] sign(HSMStandIn.Connection connection, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int signAlg = fields.nextInt();
        int hashAlg = fields.nextInt();
        int kekAlg = fields.nextInt();
        int kekIndex = fields.nextInt();
        byte[] encPrivateKey = fields.nextBytes();
        byte[] data = fields.nextBytes();
        try {
            if ((signAlg & 0xFFFF0000) == VendorCommands.SM2) {
                BigInteger d = sm2Key(kekAlg, kekIndex, encPrivateKey);
                if (hashAlg == 1) {
                    SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
                    signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d,
                            VendorCommands.SM2_DOMAIN), hsm.random));
                    signer.update(data, 0, data.length);
                    return HSMStandIn.prefixed(signer.generateSignature());
                }
                return HSMStandIn.prefixed(RsaSm2Commands.sm2Sign(d, hashAlg == 4 ? sha256(data) : data, hsm.random));
            }
            if ((signAlg & 0xFFFF0000) != VendorCommands.RSA) {
                throw error(VendorCommands.SDR_ALGNOTSUPPORT);
            }
            RSAPrivateCrtKeyParameters key = rsaKey(kekAlg, kekIndex, encPrivateKey);
            if (hashAlg == 0) {
                AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
                cipher.init(true, new ParametersWithRandom(key, hsm.random));
                return HSMStandIn.prefixed(cipher.processBlock(data, 0, data.length));
            }
            RSADigestSigner signer = new RSADigestSigner(hashAlg == 1 ? new SM3Digest() : new SHA256Digest());
            signer.init(true, key);
            signer.update(data, 0, data.length);
            return HSMStandIn.prefixed(signer.generateSignature());
        } catch (CryptoException | RuntimeException e) {
            throw error(VendorCommands.SDR_SKOPERR);
        }
    }

    private static byte[] sha256(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * [int algorithm][bytes protected key][int padding, 1 = PKCS#7][bytes IV][int KEK
     * algorithm][int KEK index][bytes data].
     */
    private byte[] symWithEncKey(boolean encrypt, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int alg = fields.nextInt();
        byte[] encKey = fields.nextBytes();
        boolean padding = fields.nextInt() == 1;
        byte[] iv = fields.nextBytes();
        int kekAlg = fields.nextInt();
        byte[] key = underKek(false, kekAlg, fields.nextInt(), encKey);
        byte[] data = fields.nextBytes();
        if (encrypt) {
            return HSMStandIn.prefixed(VendorCommands.crypt(true, alg, key, iv, padding ? pad(data) : data));
        }
        byte[] plain = VendorCommands.crypt(false, alg, key, iv, data);
        return HSMStandIn.prefixed(padding ? unpad(plain) : plain);
    }

    /**
     * [int KEK algorithm][int KEK index][bytes protected private key][bytes data][int algorithm
     * of the data: RSA (PKCS#1 v1.5) or SM2 (an SM2refCipher)].
     */
    private byte[] decryptWithEncPrivateKey(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int kekAlg = fields.nextInt();
        int kekIndex = fields.nextInt();
        byte[] encPrivateKey = fields.nextBytes();
        byte[] data = fields.nextBytes();
        int alg = fields.nextInt();
        if ((alg & 0xFFFF0000) == VendorCommands.SM2) {
            return HSMStandIn.prefixed(VendorCommands.sm2Decrypt(sm2Key(kekAlg, kekIndex, encPrivateKey), data));
        }
        if ((alg & 0xFFFF0000) != VendorCommands.RSA) {
            throw error(VendorCommands.SDR_ALGNOTSUPPORT);
        }
        AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
        cipher.init(false, new ParametersWithRandom(rsaKey(kekAlg, kekIndex, encPrivateKey), hsm.random));
        try {
            return HSMStandIn.prefixed(cipher.processBlock(data, 0, data.length));
        } catch (org.bouncycastle.crypto.InvalidCipherTextException | RuntimeException e) {
            throw error(VendorCommands.SDR_SKOPERR);
        }
    }

    /**
     * [int key index][int key type: 1 signing, 2 encryption][int index of the opening SM2 pair][int
     * algorithm][bytes SM2refEnvelopedKey]: the encryption pair at the opening index decrypts the
     * session key, which decrypts the private key (ECB of the envelope's symmetric algorithm); the
     * pair is stored at the key index. The envelope is the SM2refEnvelopedKey encoding.
     */
    private byte[] importEnvelopedKeyPair(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        int keyType = fields.nextInt();
        int openingIndex = fields.nextInt();
        fields.nextInt(); // algorithm of the session key's cipher: SM2
        byte[] data = fields.nextBytes();
        if (keyType != 1 && keyType != 2 || index < 1 || index > HSMStandIn.KEY_INDEXES) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        // [int symmetric algorithm][SM2refCipher of the session key, C in a slot of 136 bytes or its
        // length if longer][SM2refPublicKey][32 bytes]
        int length = data.length < 104 ? -1 : BytesUtil.bytes2int(data, 100);
        int slot = Math.max(length, 136);
        if (length < 1 || data.length != 204 + slot) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        byte[] sessionKey = VendorCommands.sm2Decrypt(vendor.sm2Key(2 * openingIndex), Arrays.copyOfRange(data, 4, 36),
                Arrays.copyOfRange(data, 36, 68), Arrays.copyOfRange(data, 68, 100), Arrays.copyOfRange(data, 104,
                        104 + length));
        int alg = (BytesUtil.bytes2int(data, 0) & ~0xFF) | 0x01;
        BigInteger d = new BigInteger(1, VendorCommands.crypt(false, alg, sessionKey, null, Arrays.copyOfRange(data,
                172 + slot, 204 + slot)));
        byte[] publicKey = VendorCommands.sm2PublicKey(d);
        if (d.signum() == 0 || d.compareTo(VendorCommands.SM2_DOMAIN.getN()) >= 0 || !Arrays.equals(
                Arrays.copyOfRange(publicKey, 4, 68), Arrays.copyOfRange(data, 108 + slot, 172 + slot))) {
            throw error(VendorCommands.SDR_KEYERR);
        }
        hsm.keys.get(VendorCommands.SM2_KEYS).put(2 * index - (keyType == 1 ? 1 : 0), new RsaSm2Commands.Sm2Key(
                new ECPublicKeyParameters(VendorCommands.SM2_DOMAIN.getG().multiply(d).normalize(),
                        VendorCommands.SM2_DOMAIN), new ECPrivateKeyParameters(d, VendorCommands.SM2_DOMAIN)));
        return new byte[0];
    }

    /** See the head of this file. */
    private byte[] amlEncryptGCM(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int asymmetricAlg = fields.nextInt();
        int asymmetricIndex = fields.nextInt();
        byte[] asymmetricKey = fields.nextBytes();
        int mode = fields.nextInt();
        byte[] encryptedPin = fields.nextBytes();
        byte[] randomClientCipher = fields.nextBytes();
        byte[] randomServer = fields.nextBytes();
        byte[] userName = fields.nextBytes();
        int symmetricAlg = fields.nextInt();
        int symmetricIndex = fields.nextInt();
        byte[] symmetricKey = fields.nextBytes();
        byte[] iv = fields.nextBytes();
        byte[] aad = fields.nextBytes();
        BigInteger d = asymmetricIndex == 0
                ? new BigInteger(1, VendorCommands.sm2PrivateKey(asymmetricKey).getD())
                : vendor.sm2Key(2 * asymmetricIndex - (asymmetricAlg == 0x20100 ? 1 : 0));
        if (randomClientCipher.length <= 96) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        byte[] randomClient = VendorCommands.sm2Decrypt(d, Arrays.copyOfRange(randomClientCipher, 0, 32),
                Arrays.copyOfRange(randomClientCipher, 32, 64), Arrays.copyOfRange(randomClientCipher, 64, 96),
                Arrays.copyOfRange(randomClientCipher, 96, randomClientCipher.length));
        int blockSize = (mode & ~0xFF) == 0x800 ? 8 : 16;
        int keyLength = randomClient.length - blockSize;
        if (keyLength < 16) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        byte[] pin = VendorCommands.crypt(false, mode, Arrays.copyOf(randomClient, keyLength),
                Arrays.copyOfRange(randomClient, keyLength, randomClient.length), encryptedPin);
        byte[] plain = new byte[pin.length + randomServer.length + userName.length];
        System.arraycopy(pin, 0, plain, 0, pin.length);
        System.arraycopy(randomServer, 0, plain, pin.length, randomServer.length);
        System.arraycopy(userName, 0, plain, pin.length + randomServer.length, userName.length);
        byte[] key = symmetricIndex == 0 ? symmetricKey : vendor.symmetricKey(symmetricIndex).value;
        return HSMStandIn.prefixed(VendorCommands.gcm(true, symmetricAlg, key, iv, aad, plain));
    }
}
