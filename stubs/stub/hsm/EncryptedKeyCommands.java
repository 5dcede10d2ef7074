/*
 * Part of the HSM stand-in (HSMStandIn): the encrypted-key commands and the SM2 cipher-key
 * commands, done with BouncyCastle.
 *
 * An encrypted key is a key the device hands out only enciphered under a protecting key named by a
 * ProtectKeyInfo block: the internal symmetric key at its index (key type 1 SK or 11 KEK, both the
 * symmetric key slots), its mode (0 ECB, 1 CBC, 2 CTR, 3 CFB), the cipher of its algorithm id
 * (SM4, AES or 3DES), its padding (0 PKCS#5, 1 zero, 2 ANSI X9.23, 3 ISO 10126, 4 none, 5 ISO/IEC
 * 7816-4) and IV. A symmetric key is wrapped as its bytes, an SM2 private key as its 32-byte D, an
 * RSA private key as its struct (RSAref private key Lite up to 2048 bits, else Ex; no padding then
 * needs a mode that takes any length); the public key is answered as its struct. Symmetric algorithm ids are GM/T ones (base | mode, as SymmetryUtil
 * reads them); GCM uses the cipher of the id whatever its mode, with a 16-byte tag. Asymmetric
 * keys come as public key bytes or encrypted private keys: SM2 encrypts as the SM2refCipher struct
 * (C1C3C2) and signs the given digest as the SM2refSignature struct; RSA padding 1 is PKCS#1 v1.5,
 * 3 none, 4 OAEP (SHA-1), for signatures 6 PSS, with hash ids 1 SM3, 2 SHA-1, 4 SHA-256, 8 SHA-512,
 * 0x10 SHA-384, 0x20 SHA-224, 0x80 MD5 (0: the data is signed as it is). An asymmetric key named
 * by index is the RSA or SM2 pair that RsaSm2Commands holds there, the sign pair for the sign usages
 * (0x00010100, 0x00020100) and the encryption pair for the other ids.
 * A derived key is the first keyBits/8 bytes of the root key's encryption (derive algorithm,
 * padding, IV) of the derive factor's hash chained to that length (H, H(H), ...).
 *
 * The SM2 cipher-key commands take an SM2refPrivateKey whose D is the private key enciphered under
 * the internal symmetric key at the key index, SM4 ECB without padding; key index 0, the device's
 * LMK, is VendorCommands'.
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
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.AsymmetricUtil;
import com.quatetix.devicev4.util.BytesUtil;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO10126d2Padding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.X923Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.util.Map;

import static stub.hsm.HSMStandIn.SDR_INARGERR;
import static stub.hsm.HSMStandIn.SDR_KEYNOTEXIST;
import static stub.hsm.HSMStandIn.SYMMETRIC_KEYS;
import static stub.hsm.HSMStandIn.prefixed;
import static stub.hsm.PostQuantumCommands.SDR_KEYERR;

final class EncryptedKeyCommands {

    static final int SDR_ALGNOTSUPPORT = 0x01000009;
    static final int SDR_ALGMODNOTSUPPORT = 0x0100000A;
    static final int SDR_ENCDATAERR = 0x01000016;
    static final int SDR_MACERR = 0x01000019;

    private static final int RSA = 0x00010000;
    private static final int SM2 = 0x00020000;
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE);

    /** ProtectKeyInfo modes 0 ECB, 1 CBC, 2 CTR, 3 CFB as GM/T mode bits. */
    private static final int[] MODES = { 0x01, 0x02, 0x20, 0x04 };

    private final HSMStandIn hsm;
    private EncryptedKeyCommands(HSMStandIn hsm) {
        this.hsm = hsm;
    }

    /** A ProtectKeyInfo block: six ints and a 16-byte IV. */
    private static final class Protection {
        int type;
        int index;
        int mode;
        int algorithmId;
        int padding;
        byte[] iv;
    }

    static void register(HSMStandIn hsm) {
        EncryptedKeyCommands c = new EncryptedKeyCommands(hsm);
        hsm.register(HSMCmdCode.GENERATE_ENCRYPTED_KEY, (connection, f) -> {
            int keyBits = f.nextInt();
            return prefixed(c.wrap(protection(f), c.random(keyBits / 8)));
        });
        hsm.register(HSMCmdCode.GENERATE_ENCRYPTED_KEY_PAIR, (connection, f) -> c.generateKeyPair(f));
        hsm.register(HSMCmdCode.ENCRYPT_WITH_ENCRYPTED_KEY, (connection, f) -> c.cryptWithEncryptedKey(true, f));
        hsm.register(HSMCmdCode.DECRYPT_WITH_ENCRYPTED_KEY, (connection, f) -> c.cryptWithEncryptedKey(false, f));
        hsm.register(HSMCmdCode.ENCRYPT_GCM_WITH_ENCRYPTED_KEY, (connection, f) -> {
            int alg = f.nextInt();
            byte[] iv = f.nextBytes();
            byte[] aad = f.nextBytes();
            byte[] key = c.unwrap(f.nextBytes(), protection(f));
            byte[] out = gcm(true, alg, key, iv, aad, f.nextBytes());
            return prefixed(Arrays.copyOfRange(out, out.length - 16, out.length),
                    Arrays.copyOfRange(out, 0, out.length - 16));
        });
        hsm.register(HSMCmdCode.DECRYPT_GCM_WITH_ENCRYPTED_KEY, (connection, f) -> {
            int alg = f.nextInt();
            byte[] iv = f.nextBytes();
            byte[] aad = f.nextBytes();
            byte[] tag = f.nextBytes();
            byte[] key = c.unwrap(f.nextBytes(), protection(f));
            return prefixed(gcm(false, alg, key, iv, aad, Arrays.concatenate(f.nextBytes(), tag)));
        });
        hsm.register(HSMCmdCode.DECRYPT_WITH_ENCRYPTED_PRIVATE_KEY, (connection, f) -> {
            int alg = f.nextInt();
            int padding = f.nextInt();
            byte[] privateKey = c.unwrap(f.nextBytes(), protection(f));
            return prefixed(decrypt(alg, privateParameters(alg, privateKey), padding, f.nextBytes()));
        });
        hsm.register(HSMCmdCode.SIGN_WITH_ENCRYPTED_PRIVATE_KEY, (connection, f) -> {
            int alg = f.nextInt();
            int padding = f.nextInt();
            int hash = f.nextInt();
            int saltLength = f.nextInt();
            byte[] privateKey = c.unwrap(f.nextBytes(), protection(f));
            return prefixed(c.sign(alg, privateKey, padding, hash, saltLength, f.nextBytes()));
        });
        hsm.register(HSMCmdCode.HMAC_WITH_ENCRYPTED_KEY, (connection, f) -> {
            HMac mac = new HMac(HashMacCommands.digest(f.nextInt()));
            mac.init(new KeyParameter(c.unwrap(f.nextBytes(), protection(f))));
            byte[] data = f.nextBytes();
            mac.update(data, 0, data.length);
            byte[] out = new byte[mac.getMacSize()];
            mac.doFinal(out, 0);
            return prefixed(out);
        });
        hsm.register(HSMCmdCode.ENCRYPT_ENVELOP, (connection, f) -> {
            int asymmetric = f.nextInt();
            byte[] publicKey = c.publicKey(asymmetric, f.nextInt(), f.nextBytes());
            int asymmetricPadding = f.nextInt();
            byte[] sessionKey = c.random(f.nextInt() / 8);
            int alg = f.nextInt();
            int padding = f.nextInt();
            byte[] encrypted = cipher(true, alg, padding, sessionKey, f.nextBytes(), f.nextBytes());
            return prefixed(c.encrypt(asymmetric, publicKey, asymmetricPadding, sessionKey), encrypted);
        });
        hsm.register(HSMCmdCode.DECRYPT_ENVELOP, (connection, f) -> {
            int asymmetric = f.nextInt();
            CipherParameters privateKey = c.privateKey(asymmetric, f);
            int asymmetricPadding = f.nextInt();
            int alg = f.nextInt();
            int padding = f.nextInt();
            byte[] iv = f.nextBytes();
            byte[] sessionKey = decrypt(asymmetric, privateKey, asymmetricPadding, f.nextBytes());
            return prefixed(cipher(false, alg, padding, sessionKey, iv, f.nextBytes()));
        });
        hsm.register(HSMCmdCode.EXPORT_KEY_WITH_PUBLIC_KEY, (connection, f) -> {
            byte[] key = c.symmetricKey(11, f.nextInt());
            int asymmetric = f.nextInt();
            byte[] publicKey = c.publicKey(asymmetric, f.nextInt(), f.nextBytes());
            return prefixed(c.encrypt(asymmetric, publicKey, f.nextInt(), key));
        });
        hsm.register(HSMCmdCode.IMPORT_KEY_WITH_PRIVATE_KEY, (connection, f) -> {
            int kekIndex = f.nextInt();
            f.nextInt(); // KEK algorithm
            boolean override = f.nextInt() == 1;
            int asymmetric = f.nextInt();
            CipherParameters privateKey = c.privateKey(asymmetric, f);
            byte[] key = decrypt(asymmetric, privateKey, f.nextInt(), f.nextBytes());
            Map<Integer, HSMStandIn.HeldKey> held = hsm.keys.get(SYMMETRIC_KEYS);
            if (kekIndex < 1 || kekIndex > HSMStandIn.KEY_INDEXES) {
                throw new HSMStandIn.HSMError(SDR_INARGERR);
            }
            if (!override && held.containsKey(kekIndex)) {
                throw new HSMStandIn.HSMError(SDR_KEYERR);
            }
            held.put(kekIndex, new HSMStandIn.HeldKey(key.length * 8, key));
            return new byte[0];
        });
        hsm.register(HSMCmdCode.EXPORT_KEY_WITH_ENCRYPTED_KEY, (connection, f) -> {
            byte[] key = c.symmetricKey(11, f.nextInt());
            byte[] encryptedKek = f.nextBytes();
            int asymmetric = f.nextInt();
            CipherParameters privateKey = c.privateKey(asymmetric, f);
            byte[] transportKey = decrypt(asymmetric, privateKey, f.nextInt(), encryptedKek);
            int alg = f.nextInt();
            int padding = f.nextInt();
            return prefixed(cipher(true, alg, padding, transportKey, f.nextBytes(), key));
        });
        hsm.register(HSMCmdCode.ENCRYPT_WITH_KEK_TO_ENCRYPT_WITH_PUBLIC_KEY, (connection, f) -> {
            byte[] kek = c.symmetricKey(f.nextInt(), f.nextInt());
            int alg = f.nextInt();
            int padding = f.nextInt();
            byte[] iv = f.nextBytes();
            int asymmetric = f.nextInt();
            byte[] publicKey = c.publicKey(asymmetric, f.nextInt(), f.nextBytes());
            int asymmetricPadding = f.nextInt();
            byte[] data = cipher(false, alg, padding, kek, iv, f.nextBytes());
            return prefixed(c.encrypt(asymmetric, publicKey, asymmetricPadding, data));
        });
        hsm.register(HSMCmdCode.ENCRYPT_WITH_PUBLIC_KEY_TO_ENCRYPT_WITH_KEK, (connection, f) -> {
            int asymmetric = f.nextInt();
            CipherParameters privateKey = c.privateKey(asymmetric, f);
            int asymmetricPadding = f.nextInt();
            byte[] kek = c.symmetricKey(f.nextInt(), f.nextInt());
            int alg = f.nextInt();
            int padding = f.nextInt();
            byte[] iv = f.nextBytes();
            byte[] data = decrypt(asymmetric, privateKey, asymmetricPadding, f.nextBytes());
            return prefixed(cipher(true, alg, padding, kek, iv, data));
        });
        hsm.register(HSMCmdCode.ENCRYPT_WITH_KEK_TO_ENCRYPT_WITH_KEK, (connection, f) -> {
            byte[] aKek = c.kek(f);
            byte[] data = cipher(false, f.nextInt(), f.nextInt(), aKek, f.nextBytes(), f.nextBytes());
            byte[] bKek = c.kek(f);
            return prefixed(cipher(true, f.nextInt(), f.nextInt(), bKek, f.nextBytes(), data));
        });
        hsm.register(HSMCmdCode.DERIVE_ENCRYPTED_KEY, (connection, f) -> {
            int length = f.nextInt() / 8;
            Digest digest = HashMacCommands.digest(f.nextInt());
            int alg = f.nextInt();
            int padding = f.nextInt();
            byte[] iv = f.nextBytes();
            byte[] material = hash(digest, f.nextBytes());
            while (material.length < length) {
                material = Arrays.concatenate(material, hash(digest, material));
            }
            byte[] encryptedRootKey = f.nextBytes();
            Protection protection = protection(f);
            byte[] root = c.unwrap(encryptedRootKey, protection);
            byte[] derived = cipher(true, alg, padding, root, iv, Arrays.copyOf(material, length));
            return prefixed(c.wrap(protection, Arrays.copyOf(derived, length)));
        });

        hsm.register(HSMCmdCode.SM2_SIGN_WITH_CIPHER_KEY, (connection, f) -> {
            BigInteger d = c.cipherKey(f);
            return prefixed(sm2Sign(d, f.nextBytes(), hsm));
        });
        hsm.register(HSMCmdCode.SM2_DECRYPT_WITH_CIPHER_KEY, (connection, f) -> {
            BigInteger d = c.cipherKey(f);
            return prefixed(sm2Decrypt(d, f.nextBytes()));
        });
    }

    // ---- protecting keys

    private byte[] random(int length) throws HSMStandIn.HSMError {
        if (length < 1) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        byte[] data = new byte[length];
        hsm.random.nextBytes(data);
        return data;
    }

    private static Protection protection(HSMStandIn.Fields f) throws HSMStandIn.HSMError {
        Protection p = new Protection();
        p.type = f.nextInt();
        p.index = f.nextInt();
        p.mode = f.nextInt();
        p.algorithmId = f.nextInt();
        p.padding = f.nextInt();
        int ivLength = f.nextInt();
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i += 4) {
            System.arraycopy(BytesUtil.int2bytes(f.nextInt()), 0, iv, i, 4);
        }
        if (p.mode < 0 || p.mode > 3 || ivLength < 0 || ivLength > 16) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        p.iv = Arrays.copyOf(iv, ivLength);
        return p;
    }

    /** The internal symmetric key of type 1 (SK) or 11 (KEK) at the index. */
    private byte[] symmetricKey(int type, int index) throws HSMStandIn.HSMError {
        if (type != 1 && type != 11) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        HSMStandIn.HeldKey key = hsm.keys.get(SYMMETRIC_KEYS).get(index);
        if (key == null) {
            throw new HSMStandIn.HSMError(SDR_KEYNOTEXIST);
        }
        return key.value;
    }

    private byte[] wrap(Protection p, byte[] key) throws HSMStandIn.HSMError {
        return cipher(true, p.algorithmId & ~0xFF | MODES[p.mode], p.padding, symmetricKey(p.type, p.index), p.iv, key);
    }

    private byte[] unwrap(byte[] encrypted, Protection p) throws HSMStandIn.HSMError {
        return cipher(false, p.algorithmId & ~0xFF | MODES[p.mode], p.padding, symmetricKey(p.type, p.index), p.iv,
                encrypted);
    }

    /** [int KEK type][int KEK index][bytes encrypted KEK][protection]: the KEK by index, or else unwrapped. */
    private byte[] kek(HSMStandIn.Fields f) throws HSMStandIn.HSMError {
        int type = f.nextInt();
        int index = f.nextInt();
        byte[] encrypted = f.nextBytes();
        Protection protection = protection(f);
        return index > 0 ? symmetricKey(type, index) : unwrap(encrypted, protection);
    }

    /** [int key index][bytes encrypted private key][protection]: the pair held at the index, or else unwrapped. */
    private CipherParameters privateKey(int alg, HSMStandIn.Fields f) throws HSMStandIn.HSMError {
        int index = f.nextInt();
        byte[] encrypted = f.nextBytes();
        Protection protection = protection(f);
        if (index <= 0) {
            return privateParameters(alg, unwrap(encrypted, protection));
        }
        HSMStandIn.HeldKey key = held(alg, index);
        CipherParameters k = key instanceof RsaSm2Commands.RsaKey ? ((RsaSm2Commands.RsaKey) key).privateKey
                : ((RsaSm2Commands.Sm2Key) key).privateKey;
        if (k == null) {
            throw new HSMStandIn.HSMError(SDR_KEYNOTEXIST);
        }
        return k;
    }

    /** The public key of the pair held at the index, or else the one given. */
    private byte[] publicKey(int alg, int index, byte[] key) throws HSMStandIn.HSMError {
        return index <= 0 ? key : RsaSm2Commands.encodePublic(held(alg, index));
    }

    /** The RSA or SM2 pair of RsaSm2Commands at the index, of the usage that the algorithm id names. */
    private HSMStandIn.HeldKey held(int alg, int index) throws HSMStandIn.HSMError {
        if (!AsymmetricUtil.isRSA(alg) && !AsymmetricUtil.isSM2(alg)) {
            throw new HSMStandIn.HSMError(SDR_ALGNOTSUPPORT);
        }
        HSMStandIn.HeldKey key = hsm.keys.get(AsymmetricUtil.isRSA(alg) ? 4 : 3).get(RsaSm2Commands.slot(index, alg));
        if (key == null) {
            throw new HSMStandIn.HSMError(SDR_KEYNOTEXIST);
        }
        return key;
    }

    /** [int key index][int key usage][bytes SM2refPrivateKey with enciphered D]. */
    private BigInteger cipherKey(HSMStandIn.Fields f) throws HSMStandIn.HSMError {
        int index = f.nextInt();
        f.nextInt(); // key usage
        SM2refPrivateKey key = decode(new SM2refPrivateKey(), f.nextBytes());
        if (index == 0) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_NOTSUPPORT); // a key under the LMK: VendorCommands holds the LMK
        }
        byte[] kek = symmetricKey(11, index);
        return new BigInteger(1, cipher(false, 0x2001, 4, kek, null, key.getD()));
    }

    // ---- symmetric

    /**
     * Encrypts or decrypts with a GM/T algorithm id (base | mode) and padding 0-5; padding applies to
     * ECB and CBC.
     */
    static byte[] cipher(boolean encrypt, int alg, int padding, byte[] key, byte[] iv, byte[] data)
            throws HSMStandIn.HSMError {
        BlockCipher engine = engine(alg, key);
        BlockCipher mode;
        switch (alg & 0xFF) {
        case 0x01:
            mode = engine;
            break;
        case 0x02:
            mode = CBCBlockCipher.newInstance(engine);
            break;
        case 0x04:
            mode = CFBBlockCipher.newInstance(engine, engine.getBlockSize() * 8);
            break;
        case 0x08:
            mode = new OFBBlockCipher(engine, engine.getBlockSize() * 8);
            break;
        case 0x20:
            mode = SICBlockCipher.newInstance(engine);
            break;
        default:
            throw new HSMStandIn.HSMError(SDR_ALGMODNOTSUPPORT);
        }
        BlockCipherPadding[] paddings = { new PKCS7Padding(), new ZeroBytePadding(), new X923Padding(),
                new ISO10126d2Padding(), null, new ISO7816d4Padding() };
        if (padding < 0 || padding > 5) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        boolean padded = paddings[padding] != null && ((alg & 0xFF) == 0x01 || (alg & 0xFF) == 0x02);
        BufferedBlockCipher cipher = padded ? new PaddedBufferedBlockCipher(mode, paddings[padding])
                : new BufferedBlockCipher(mode);
        if (mode == engine) {
            cipher.init(encrypt, new KeyParameter(key));
        } else {
            if (iv == null || iv.length < engine.getBlockSize()) {
                throw new HSMStandIn.HSMError(SDR_INARGERR);
            }
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv, 0, engine.getBlockSize()));
        }
        if (data == null || (!padded && (alg & 0xFF) <= 0x02 && data.length % engine.getBlockSize() != 0)) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException e) {
            throw new HSMStandIn.HSMError(SDR_ENCDATAERR);
        }
    }

    private static BlockCipher engine(int alg, byte[] key) throws HSMStandIn.HSMError {
        BlockCipher engine;
        boolean fits;
        switch (alg & ~0xFF) {
        case 0x2000:
            engine = new SM4Engine();
            fits = key.length == 16;
            break;
        case 0x400:
            engine = AESEngine.newInstance();
            fits = key.length == 16 || key.length == 24 || key.length == 32;
            break;
        case 0x800:
            engine = new DESedeEngine();
            fits = key.length == 16 || key.length == 24;
            break;
        default:
            throw new HSMStandIn.HSMError(SDR_ALGNOTSUPPORT);
        }
        if (!fits) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        return engine;
    }

    /** Cipher then 16-byte tag. */
    private static byte[] gcm(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] aad, byte[] data)
            throws HSMStandIn.HSMError {
        GCMModeCipher gcm = GCMBlockCipher.newInstance(engine(alg, key));
        if (iv == null || iv.length == 0 || data.length < (encrypt ? 0 : 16)) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
        gcm.init(encrypt, new AEADParameters(new KeyParameter(key), 128, iv, aad));
        byte[] out = new byte[gcm.getOutputSize(data.length)];
        try {
            int length = gcm.processBytes(data, 0, data.length, out, 0);
            gcm.doFinal(out, length);
            return out;
        } catch (InvalidCipherTextException e) {
            throw new HSMStandIn.HSMError(SDR_MACERR);
        }
    }

    private static byte[] hash(Digest digest, byte[] data) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.update(data, 0, data.length);
        digest.doFinal(out, 0);
        return out;
    }

    // ---- asymmetric

    private static <T extends IKeyPair> T decode(T struct, byte[] data) throws HSMStandIn.HSMError {
        try {
            struct.decode(data);
            return struct;
        } catch (CryptoException | RuntimeException e) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
    }

    private static byte[] encode(IKeyPair struct) throws HSMStandIn.HSMError {
        try {
            return struct.encode();
        } catch (CryptoException e) {
            throw new HSMStandIn.HSMError(HSMStandIn.SDR_UNKNOWERR);
        }
    }

    /** Answers the public struct and the wrapped private struct. */
    private byte[] generateKeyPair(HSMStandIn.Fields f) throws HSMStandIn.HSMError {
        int alg = f.nextInt();
        int bits = f.nextInt();
        f.nextInt(); // curve type
        Protection protection = protection(f);
        if (alg == SM2) {
            BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2_DOMAIN.getN().subtract(BigInteger.ONE),
                    hsm.random);
            ECPoint q = SM2_DOMAIN.getG().multiply(d).normalize();
            return prefixed(encode(new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord()
                    .getEncoded())), wrap(protection, BigIntegers.asUnsignedByteArray(32, d)));
        }
        if (alg != RSA) {
            throw new HSMStandIn.HSMError(SDR_ALGNOTSUPPORT);
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), hsm.random, bits, 100));
        RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) generator.generateKeyPair().getPrivate();
        byte[] m = BigIntegers.asUnsignedByteArray(k.getModulus());
        byte[] e = BigIntegers.asUnsignedByteArray(k.getPublicExponent());
        byte[] d = BigIntegers.asUnsignedByteArray(k.getExponent());
        byte[][] primes = { BigIntegers.asUnsignedByteArray(k.getP()), BigIntegers.asUnsignedByteArray(k.getQ()) };
        byte[][] exponents = { BigIntegers.asUnsignedByteArray(k.getDP()), BigIntegers.asUnsignedByteArray(k.getDQ()) };
        byte[] coefficient = BigIntegers.asUnsignedByteArray(k.getQInv());
        boolean lite = bits <= 2048;
        IKeyPair publicKey = lite ? new RSArefPublicKeyLite(bits, m, e) : new RSArefPublicKeyEx(bits, m, e);
        IKeyPair privateKey = lite ? new RSArefPrivateKeyLite(bits, m, e, d, primes, exponents, coefficient)
                : new RSArefPrivateKeyEx(bits, m, e, d, primes, exponents, coefficient);
        return prefixed(encode(publicKey), wrap(protection, encode(privateKey)));
    }

    private static RSAKeyParameters rsaPublicKey(byte[] data) throws HSMStandIn.HSMError {
        if (data.length == RSArefPublicKeyLite.sizeof()) {
            RSArefPublicKeyLite key = decode(new RSArefPublicKeyLite(), data);
            return new RSAKeyParameters(false, new BigInteger(1, key.getM()), new BigInteger(1, key.getE()));
        }
        RSArefPublicKeyEx key = decode(new RSArefPublicKeyEx(), data);
        return new RSAKeyParameters(false, new BigInteger(1, key.getM()), new BigInteger(1, key.getE()));
    }

    private static RSAPrivateCrtKeyParameters rsaPrivateKey(byte[] data) throws HSMStandIn.HSMError {
        if (data.length == RSArefPrivateKeyLite.sizeof()) {
            RSArefPrivateKeyLite key = decode(new RSArefPrivateKeyLite(), data);
            return rsaPrivateKey(key.getM(), key.getE(), key.getD(), key.getPrime(), key.getPexp(), key.getCoef());
        }
        RSArefPrivateKeyEx key = decode(new RSArefPrivateKeyEx(), data);
        return rsaPrivateKey(key.getM(), key.getE(), key.getD(), key.getPrime(), key.getPexp(), key.getCoef());
    }

    private static RSAPrivateCrtKeyParameters rsaPrivateKey(byte[] m, byte[] e, byte[] d, byte[][] prime,
            byte[][] pexp, byte[] coef) {
        return new RSAPrivateCrtKeyParameters(new BigInteger(1, m), new BigInteger(1, e), new BigInteger(1, d),
                new BigInteger(1, prime[0]), new BigInteger(1, prime[1]), new BigInteger(1, pexp[0]),
                new BigInteger(1, pexp[1]), new BigInteger(1, coef));
    }

    private static AsymmetricBlockCipher rsa(int padding) throws HSMStandIn.HSMError {
        switch (padding) {
        case 1:
            return new PKCS1Encoding(new RSABlindedEngine());
        case 3:
            return new RSABlindedEngine();
        case 4:
            return new OAEPEncoding(new RSABlindedEngine());
        default:
            throw new HSMStandIn.HSMError(SDR_ALGMODNOTSUPPORT);
        }
    }

    private byte[] encrypt(int alg, byte[] publicKey, int padding, byte[] data) throws HSMStandIn.HSMError {
        try {
            if (AsymmetricUtil.isSM2(alg)) {
                SM2refPublicKey key = decode(new SM2refPublicKey(), publicKey);
                ECPoint q = SM2_CURVE.getCurve().createPoint(new BigInteger(1, key.getX()),
                        new BigInteger(1, key.getY()));
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, SM2_DOMAIN), hsm.random));
                byte[] c = engine.processBlock(data, 0, data.length);
                return encode(new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
                        Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97)));
            }
            if (!AsymmetricUtil.isRSA(alg)) {
                throw new HSMStandIn.HSMError(SDR_ALGNOTSUPPORT);
            }
            AsymmetricBlockCipher cipher = rsa(padding);
            cipher.init(true, new ParametersWithRandom(rsaPublicKey(publicKey), hsm.random));
            return cipher.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
    }

    /** An SM2 private key from its 32-byte D, an RSA one from its struct. */
    private static CipherParameters privateParameters(int alg, byte[] privateKey) throws HSMStandIn.HSMError {
        if (AsymmetricUtil.isSM2(alg)) {
            return new ECPrivateKeyParameters(sm2PrivateKey(privateKey), SM2_DOMAIN);
        }
        if (!AsymmetricUtil.isRSA(alg)) {
            throw new HSMStandIn.HSMError(SDR_ALGNOTSUPPORT);
        }
        return rsaPrivateKey(privateKey);
    }

    private static byte[] decrypt(int alg, CipherParameters privateKey, int padding, byte[] data)
            throws HSMStandIn.HSMError {
        try {
            if (AsymmetricUtil.isSM2(alg)) {
                return sm2Decrypt(((ECPrivateKeyParameters) privateKey).getD(), data);
            }
            AsymmetricBlockCipher cipher = rsa(padding);
            cipher.init(false, privateKey);
            return cipher.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            throw new HSMStandIn.HSMError(SDR_ENCDATAERR);
        }
    }

    private static BigInteger sm2PrivateKey(byte[] d) throws HSMStandIn.HSMError {
        if (d.length != 32) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        return new BigInteger(1, d);
    }

    /** data: the SM2refCipher struct. */
    private static byte[] sm2Decrypt(BigInteger d, byte[] data) throws HSMStandIn.HSMError {
        SM2refCipher cipher = decode(new SM2refCipher(), data);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(d, SM2_DOMAIN));
        byte[] c = Arrays.concatenate(new byte[] { 4 }, Arrays.concatenate(cipher.getX(), cipher.getY()),
                Arrays.concatenate(cipher.getM(), cipher.getC()));
        try {
            return engine.processBlock(c, 0, c.length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new HSMStandIn.HSMError(SDR_ENCDATAERR);
        }
    }

    private byte[] sign(int alg, byte[] privateKey, int padding, int hash, int saltLength, byte[] data)
            throws HSMStandIn.HSMError {
        if (alg == SM2) {
            return sm2Sign(sm2PrivateKey(privateKey), data, hsm);
        }
        RSAPrivateCrtKeyParameters key = rsaPrivateKey(privateKey);
        try {
            if (padding == 6 || (padding == 1 && hash != 0)) {
                Digest digest = HashMacCommands.digest(hash);
                Signer signer = padding == 6 ? new PSSSigner(new RSABlindedEngine(), digest,
                        saltLength < 0 ? digest.getDigestSize() : saltLength) : new RSADigestSigner(digest);
                signer.init(true, new ParametersWithRandom(key, hsm.random));
                signer.update(data, 0, data.length);
                return signer.generateSignature();
            }
            AsymmetricBlockCipher cipher = rsa(padding);
            cipher.init(true, key);
            return cipher.processBlock(data, 0, data.length);
        } catch (org.bouncycastle.crypto.CryptoException | IllegalArgumentException e) {
            throw new HSMStandIn.HSMError(SDR_INARGERR);
        }
    }

    /** SM2 signature of the digest e, as SM2refSignature; d must be a private key. */
    private static byte[] sm2Sign(BigInteger d, byte[] digest, HSMStandIn hsm) throws HSMStandIn.HSMError {
        if (d.signum() <= 0 || d.compareTo(SM2_DOMAIN.getN().subtract(BigInteger.ONE)) >= 0) {
            throw new HSMStandIn.HSMError(SDR_KEYERR);
        }
        return RsaSm2Commands.sm2Sign(d, digest, hsm.random);
    }

    private byte[] cryptWithEncryptedKey(boolean encrypt, HSMStandIn.Fields f) throws HSMStandIn.HSMError {
        int alg = f.nextInt();
        int padding = f.nextInt();
        byte[] iv = f.nextBytes();
        byte[] key = unwrap(f.nextBytes(), protection(f));
        return prefixed(cipher(encrypt, alg, padding, key, iv, f.nextBytes()));
    }
}
