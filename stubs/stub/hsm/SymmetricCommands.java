/*
 * Part of the HSM stand-in (HSMStandIn): the symmetric-key commands. Symmetric keys (KEKs) are held
 * by index in key-status type 1, and by label through the labels of HSMStandIn. Ciphers: SM4, AES
 * and 3DES in ECB, CBC, CFB (full block), OFB and CTR (the whole IV block is the counter); GCM and
 * CCM with a 16-byte tag after the cipher; XTS (IEEE 1619, the IV is the tweak, whole blocks);
 * FPE FF1 and FF3-1 over the alphabet the charset names; VFPE as FF1 with the given radix and the
 * tweak id (2 bytes, big-endian) || nonce; PBKDF2 with the HMAC of the hash id; GM/T 0018 session
 * keys, protected by an internal SM2 key through the SM2 commands of the stand-in. All work is done
 * by BouncyCastle.
 */
package stub.hsm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.RuntimeCryptoException;
import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.fpe.FPEEngine;
import org.bouncycastle.crypto.fpe.FPEFF1Engine;
import org.bouncycastle.crypto.fpe.FPEFF3_1Engine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.AEADCipher;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.FPEParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

import stub.hsm.HSMStandIn.Connection;
import stub.hsm.HSMStandIn.Fields;
import stub.hsm.HSMStandIn.HSMError;
import stub.hsm.HSMStandIn.HeldKey;
import stub.hsm.HSMStandIn.Label;

final class SymmetricCommands {

    static final int SDR_ALGNOTSUPPORT = 0x01000009;
    static final int SDR_ALGMODNOTSUPPORT = 0x0100000A;
    static final int SDR_STEPERR = 0x01000010;
    static final int SDR_KEYERR = 0x01000015;
    static final int SDR_MACERR = 0x01000019;

    private static final int ECB = 0x01, CBC = 0x02, CFB = 0x04, OFB = 0x08, CTR = 0x20, GCM = 0x40, XTS = 0x80,
            CCM = 0xA0, FF1 = 0xE0, FF3 = 0xF0, VFPE = 0xF2;

    /** The SM2 key usage of an encryption key pair (GM/T 0018 session keys). */
    private static final int SM2_ENCRYPTION = 0x20400;

    private final HSMStandIn hsm;
    /** Session key handles (hex) to keys. */
    private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<String, byte[]>();

    private SymmetricCommands(HSMStandIn hsm) {
        this.hsm = hsm;
    }

    static void register(HSMStandIn hsm) {
        SymmetricCommands c = new SymmetricCommands(hsm);
        on(hsm, HSMCmdCode.GENERATE_KEY, c::generateKey);
        on(hsm, HSMCmdCode.INPUT_KEK, (connection, fields) -> c.inputKek(fields, false));
        on(hsm, HSMCmdCode.SYNC_INPUT_KEK, (connection, fields) -> c.inputKek(fields, true));
        on(hsm, HSMCmdCode.DELETE_KEK, c::deleteKek);
        on(hsm, HSMCmdCode.DELETE_KEY_BY_LABEL, c::deleteKeyByLabel);
        on(hsm, HSMCmdCode.ENCRYPT, (connection, fields) -> c.cipher(fields, true, false, false));
        on(hsm, HSMCmdCode.DECRYPT, (connection, fields) -> c.cipher(fields, false, false, false));
        on(hsm, HSMCmdCode.ENCRYPT_BY_LABEL, (connection, fields) -> c.cipher(fields, true, true, false));
        on(hsm, HSMCmdCode.DECRYPT_BY_LABEL, (connection, fields) -> c.cipher(fields, false, true, false));
        on(hsm, HSMCmdCode.ENCRYPT_ADDITIONAL, (connection, fields) -> c.cipher(fields, true, false, true));
        on(hsm, HSMCmdCode.DECRYPT_ADDITIONAL, (connection, fields) -> c.cipher(fields, false, false, true));
        on(hsm, HSMCmdCode.ENCRYPT_ADDITIONAL_BY_LABEL, (connection, fields) -> c.cipher(fields, true, true, true));
        on(hsm, HSMCmdCode.DECRYPT_ADDITIONAL_BY_LABEL, (connection, fields) -> c.cipher(fields, false, true, true));
        on(hsm, HSMCmdCode.XTS_ENCRYPT, (connection, fields) -> c.xts(fields, true));
        on(hsm, HSMCmdCode.XTS_DECRYPT, (connection, fields) -> c.xts(fields, false));
        on(hsm, HSMCmdCode.FPE_ENCRYPT, (connection, fields) -> c.fpe(fields, true));
        on(hsm, HSMCmdCode.FPE_DECRYPT, (connection, fields) -> c.fpe(fields, false));
        on(hsm, HSMCmdCode.VFPE_ENCRYPT, (connection, fields) -> c.vfpe(fields, true));
        on(hsm, HSMCmdCode.VFPE_DECRYPT, (connection, fields) -> c.vfpe(fields, false));
        on(hsm, HSMCmdCode.GENERATE_PBKDF2_KEY, (connection, fields) -> HSMStandIn.prefixed(pbkdf2(fields)));
        on(hsm, HSMCmdCode.GENERATE_PBKDF2_KEY_EX, c::pbkdf2ToIndex);
        on(hsm, HSMCmdCode.GENERATE_PBKDF2_KEY_BY_LABEL, c::pbkdf2ToLabel);
        on(hsm, HSMCmdCode.GENERATE_KEY_WITH_IPK, c::generateKeyWithIpk);
        on(hsm, HSMCmdCode.IMPORT_KEY_WITH_ISK, c::importKeyWithIsk);
        on(hsm, HSMCmdCode.DESTROY_SESSION_KEY, c::destroySessionKey);
        on(hsm, HSMCmdCode.ENCRYPT_WITH_SESSION_KEY, (connection, fields) -> c.sessionCipher(fields, true));
        on(hsm, HSMCmdCode.DECRYPT_WITH_SESSION_KEY, (connection, fields) -> c.sessionCipher(fields, false));
        HashMacCommands.register(hsm, c);
    }

    /** Registers a handler whose argument errors from BouncyCastle answer SDR_INARGERR. */
    static void on(HSMStandIn hsm, int command, HSMStandIn.Handler handler) {
        hsm.register(command, (connection, fields) -> {
            try {
                return handler.handle(connection, fields);
            } catch (IllegalArgumentException | IllegalStateException | RuntimeCryptoException e) {
                throw new HSMError(HSMStandIn.SDR_INARGERR);
            }
        });
    }

    // ---- keys

    private Map<Integer, HeldKey> symmetricKeys() {
        return hsm.keys.get(HSMStandIn.SYMMETRIC_KEYS);
    }

    /** The symmetric key at an index. */
    byte[] key(int index) throws HSMError {
        HeldKey key = symmetricKeys().get(index);
        if (key == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return key.value;
    }

    /** The given key, or when it is empty the symmetric key at the index. */
    byte[] key(byte[] key, int index) throws HSMError {
        return key.length > 0 ? key : key(index);
    }

    private int labelIndex(byte[] name) throws HSMError {
        Label label = hsm.labels.get(HSMStandIn.labelKey(HSMStandIn.SYMMETRIC_LABELS, name));
        if (label == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return label.index;
    }

    private void store(int index, byte[] key) throws HSMError {
        if (index < 1 || index > HSMStandIn.KEY_INDEXES) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        symmetricKeys().put(index, new HeldKey(key.length * 8, key));
    }

    private byte[] generateKey(Connection connection, Fields fields) throws HSMError {
        int bits = fields.nextInt();
        int index = fields.nextInt();
        if (bits != 64 && bits != 128 && bits != 192 && bits != 256) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        byte[] key = new byte[bits / 8];
        hsm.random.nextBytes(key);
        store(index, key);
        return new byte[0];
    }

    /** Sync answers [int index], [the IPs of the HSMs that hold the key]: this one. */
    private byte[] inputKek(Fields fields, boolean sync) throws HSMError {
        int index = fields.nextInt();
        byte[] key = fields.nextBytes();
        if (key.length != 8 && key.length != 16 && key.length != 24 && key.length != 32) {
            throw new HSMError(SDR_KEYERR);
        }
        store(index, key);
        return sync ? HSMStandIn.prefixed(BytesUtil.int2bytes(index),
                InetAddress.getLoopbackAddress().getHostAddress().getBytes(StandardCharsets.UTF_8)) : new byte[0];
    }

    private byte[] deleteKek(Connection connection, Fields fields) throws HSMError {
        if (symmetricKeys().remove(fields.nextInt()) == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return new byte[0];
    }

    private byte[] deleteKeyByLabel(Connection connection, Fields fields) throws HSMError {
        Label label = hsm.labels.remove(HSMStandIn.labelKey(HSMStandIn.SYMMETRIC_LABELS, fields.nextBytes()));
        if (label == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        symmetricKeys().remove(label.index);
        return new byte[0];
    }

    // ---- ciphers

    static BlockCipher engine(int alg) throws HSMError {
        switch (alg & ~0xFF) {
        case 0x400:
            return AESEngine.newInstance();
        case 0x800:
            return new DESedeEngine();
        case 0x2000:
            return new SM4Engine();
        default:
            throw new HSMError(SDR_ALGNOTSUPPORT);
        }
    }

    /** The key for the cipher of alg; an 8-byte 3DES key is single DES (K1 = K2 = K3). */
    static KeyParameter keyParameter(int alg, byte[] key) throws HSMError {
        int n = key.length;
        boolean fits;
        switch (alg & ~0xFF) {
        case 0x400:
            fits = n == 16 || n == 24 || n == 32;
            break;
        case 0x800:
            fits = n == 8 || n == 16 || n == 24;
            if (n == 8) {
                key = Arrays.concatenate(key, key, key);
            }
            break;
        default:
            fits = n == 16;
        }
        if (!fits) {
            throw new HSMError(SDR_KEYERR);
        }
        return new KeyParameter(key);
    }

    /**
     * Fields [int alg][int index | bytes label][bytes key][bytes iv][bytes input], and for the
     * additional calls [bytes aad]; an empty key means the stored one.
     */
    private byte[] cipher(Fields fields, boolean encrypt, boolean byLabel, boolean additional) throws HSMError {
        int alg = fields.nextInt();
        int index = byLabel ? labelIndex(fields.nextBytes()) : fields.nextInt();
        byte[] key = key(fields.nextBytes(), index);
        byte[] iv = fields.nextBytes();
        byte[] input = fields.nextBytes();
        if (additional) {
            return HSMStandIn.prefixed(aead(encrypt, alg, key, iv, input, fields.nextBytes()));
        }
        return HSMStandIn.prefixed(cipher(encrypt, alg, key, iv, input));
    }

    /** ECB, CBC, CFB, OFB or CTR; the first block of iv is used. */
    static byte[] cipher(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] input) throws HSMError {
        BlockCipher engine = engine(alg);
        KeyParameter keyParameter = keyParameter(alg, key);
        int size = engine.getBlockSize();
        int mode = alg & 0xFF;
        if (mode != ECB && iv.length < size) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        byte[] output = new byte[input.length];
        if (mode == ECB || mode == CBC) {
            if (input.length % size != 0) {
                throw new HSMError(HSMStandIn.SDR_INARGERR);
            }
            BlockCipher cipher = mode == ECB ? engine : CBCBlockCipher.newInstance(engine);
            cipher.init(encrypt, mode == ECB ? keyParameter : new ParametersWithIV(keyParameter, iv, 0, size));
            for (int i = 0; i < input.length; i += size) {
                cipher.processBlock(input, i, output, i);
            }
            return output;
        }
        StreamCipher cipher;
        if (mode == CFB) {
            cipher = CFBBlockCipher.newInstance(engine, size * 8);
        } else if (mode == OFB) {
            cipher = new OFBBlockCipher(engine, size * 8);
        } else if (mode == CTR) {
            cipher = SICBlockCipher.newInstance(engine);
        } else {
            throw new HSMError(SDR_ALGMODNOTSUPPORT);
        }
        cipher.init(encrypt, new ParametersWithIV(keyParameter, iv, 0, size));
        cipher.processBytes(input, 0, input.length, output, 0);
        return output;
    }

    /** GCM or CCM of AES or SM4; the cipher is followed by a 16-byte tag. */
    static byte[] aead(boolean encrypt, int alg, byte[] key, byte[] iv, byte[] input, byte[] aad) throws HSMError {
        int mode = alg & 0xFF;
        if ((alg & ~0xFF) == 0x800 || (mode != GCM && mode != CCM)) {
            throw new HSMError(SDR_ALGMODNOTSUPPORT);
        }
        BlockCipher engine = engine(alg);
        AEADCipher cipher = mode == GCM ? GCMBlockCipher.newInstance(engine) : CCMBlockCipher.newInstance(engine);
        cipher.init(encrypt, new AEADParameters(keyParameter(alg, key), 128, iv, aad));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        try {
            length += cipher.doFinal(output, length);
        } catch (InvalidCipherTextException e) {
            throw new HSMError(SDR_MACERR);
        }
        return Arrays.copyOf(output, length);
    }

    /**
     * Fields [int alg][int key type][int index1][int index2][bytes key1][bytes key2][bytes iv]
     * [bytes input]. Key 1 encrypts the data, key 2 the tweak.
     */
    private byte[] xts(Fields fields, boolean encrypt) throws HSMError {
        int alg = fields.nextInt();
        fields.nextInt(); // key type: an empty key1 means stored keys
        int index1 = fields.nextInt();
        int index2 = fields.nextInt();
        byte[] key1 = key(fields.nextBytes(), index1);
        byte[] key2 = key(fields.nextBytes(), index2);
        byte[] iv = fields.nextBytes();
        byte[] input = fields.nextBytes();
        if ((alg & 0xFF) != XTS || (alg & ~0xFF) == 0x800) {
            throw new HSMError(SDR_ALGMODNOTSUPPORT);
        }
        if (iv.length != 16 || input.length == 0 || input.length % 16 != 0) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        BlockCipher tweakCipher = engine(alg);
        tweakCipher.init(true, keyParameter(alg, key2));
        byte[] tweak = new byte[16];
        tweakCipher.processBlock(iv, 0, tweak, 0);
        BlockCipher cipher = engine(alg);
        cipher.init(encrypt, keyParameter(alg, key1));
        byte[] output = new byte[input.length];
        byte[] block = new byte[16];
        for (int i = 0; i < input.length; i += 16) {
            for (int j = 0; j < 16; j++) {
                block[j] = (byte) (input[i + j] ^ tweak[j]);
            }
            cipher.processBlock(block, 0, output, i);
            int carry = 0;
            for (int j = 0; j < 16; j++) {
                output[i + j] ^= tweak[j];
                int b = tweak[j] & 0xFF;
                tweak[j] = (byte) (b << 1 | carry);
                carry = b >>> 7;
            }
            if (carry != 0) {
                tweak[0] ^= (byte) 0x87;
            }
        }
        return HSMStandIn.prefixed(output);
    }

    /**
     * Fields [int alg][int key type][int index][bytes key][bytes tweak][bytes charset][bytes input]:
     * the input characters are digits in the charset's alphabet, and so are the output's.
     */
    private byte[] fpe(Fields fields, boolean encrypt) throws HSMError {
        int alg = fields.nextInt();
        fields.nextInt(); // key type
        int index = fields.nextInt();
        byte[] key = key(fields.nextBytes(), index);
        byte[] tweak = fields.nextBytes();
        byte[] charset = fields.nextBytes();
        byte[] input = fields.nextBytes();
        int mode = alg & 0xFF;
        if (mode != FF1 && mode != FF3) {
            throw new HSMError(SDR_ALGMODNOTSUPPORT);
        }
        byte[] digits = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            int digit = indexOf(charset, input[i]);
            if (digit < 0) {
                throw new HSMError(HSMStandIn.SDR_INARGERR);
            }
            digits[i] = (byte) digit;
        }
        byte[] output = fpe(encrypt, alg, key, charset.length, tweak, digits);
        for (int i = 0; i < output.length; i++) {
            output[i] = charset[output[i] & 0xFF];
        }
        return HSMStandIn.prefixed(output);
    }

    private static int indexOf(byte[] charset, byte c) {
        for (int i = 0; i < charset.length; i++) {
            if (charset[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** FF1 or FF3-1 over digits below radix, one per byte. */
    private static byte[] fpe(boolean encrypt, int alg, byte[] key, int radix, byte[] tweak, byte[] digits)
            throws HSMError {
        if (radix < 2 || radix > 256) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        FPEEngine engine = (alg & 0xFF) == FF3 ? new FPEFF3_1Engine(engine(alg)) : new FPEFF1Engine(engine(alg));
        engine.init(encrypt, new FPEParameters(keyParameter(alg, key), radix, tweak));
        byte[] output = new byte[digits.length];
        engine.processBlock(digits, 0, digits.length, output, 0);
        return output;
    }

    /**
     * Fields [int alg][int key type][int index][bytes key][int id][bytes nonce][int radix][bytes
     * input]: FF1 of AES over input digits below radix, with the tweak id || nonce.
     */
    private byte[] vfpe(Fields fields, boolean encrypt) throws HSMError {
        int alg = fields.nextInt();
        fields.nextInt(); // key type
        int index = fields.nextInt();
        byte[] key = key(fields.nextBytes(), index);
        int id = fields.nextInt();
        byte[] nonce = fields.nextBytes();
        int radix = fields.nextInt();
        byte[] input = fields.nextBytes();
        if (alg != (0x400 | VFPE)) {
            throw new HSMError(SDR_ALGMODNOTSUPPORT);
        }
        if (id < 0 || id > 0xFFFF || radix > 128) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        for (byte digit : input) {
            if ((digit & 0xFF) >= radix) {
                throw new HSMError(HSMStandIn.SDR_INARGERR);
            }
        }
        byte[] tweak = Arrays.concatenate(new byte[] { (byte) (id >> 8), (byte) id }, nonce);
        return HSMStandIn.prefixed(fpe(encrypt, 0x400 | FF1, key, radix, tweak, input));
    }

    // ---- PBKDF2

    /** Fields [int hash id][int iterations][int key length][bytes password][bytes salt]. */
    private static byte[] pbkdf2(Fields fields) throws HSMError {
        int hashAlg = fields.nextInt();
        int iterations = fields.nextInt();
        int length = fields.nextInt();
        byte[] password = fields.nextBytes();
        byte[] salt = fields.nextBytes();
        if (iterations < 1 || length < 1 || length > 1024) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(HashMacCommands.digest(hashAlg));
        generator.init(password, salt, iterations);
        return ((KeyParameter) generator.generateDerivedParameters(length * 8)).getKey();
    }

    /** PBKDF2 fields then [int index]: the key is also stored at the index. */
    private byte[] pbkdf2ToIndex(Connection connection, Fields fields) throws HSMError {
        byte[] key = pbkdf2(fields);
        store(fields.nextInt(), key);
        return HSMStandIn.prefixed(key);
    }

    /** PBKDF2 fields then [bytes label]: the key is also stored under the label. */
    private byte[] pbkdf2ToLabel(Connection connection, Fields fields) throws HSMError {
        byte[] key = pbkdf2(fields);
        hsm.inputKeyByLabel(connection, new Fields(HSMStandIn.prefixed(fields.nextBytes(), key)));
        return HSMStandIn.prefixed(key);
    }

    // ---- GM/T 0018 session keys

    /** The first answer field of a command of another family. */
    private byte[] run(Connection connection, int command, int usage, int index, byte[] data) throws HSMError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] head = HSMStandIn.ints(usage, index);
        byte[] tail = HSMStandIn.prefixed(new byte[0], data);
        body.write(head, 0, head.length);
        body.write(tail, 0, tail.length);
        return new Fields(hsm.dispatch(connection, command, new Fields(body.toByteArray()))).nextBytes();
    }

    private byte[] newSession(byte[] key) {
        byte[] handle = new byte[8];
        do {
            hsm.random.nextBytes(handle);
        } while (sessionKeys.putIfAbsent(Hex.toHexString(handle), key) != null);
        return handle;
    }

    private byte[] sessionKey(byte[] handle) throws HSMError {
        byte[] key = sessionKeys.get(Hex.toHexString(handle));
        if (key == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return key;
    }

    /**
     * Fields [int SM2 key usage][int index][int bits]: a new session key, encrypted with the SM2
     * public key at the index. Answers the SM2refCipher, the handle.
     */
    private byte[] generateKeyWithIpk(Connection connection, Fields fields) throws HSMError {
        int usage = fields.nextInt();
        int index = fields.nextInt();
        int bits = fields.nextInt();
        if (usage != SM2_ENCRYPTION || bits < 64 || bits > 512 || bits % 64 != 0) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        byte[] key = new byte[bits / 8];
        hsm.random.nextBytes(key);
        byte[] cipher = run(connection, HSMCmdCode.SM2_ENCRYPT, usage, index, key);
        return HSMStandIn.prefixed(cipher, newSession(key));
    }

    /** Fields [int SM2 key usage][int index][bytes SM2refCipher]: answers the handle. */
    private byte[] importKeyWithIsk(Connection connection, Fields fields) throws HSMError {
        int usage = fields.nextInt();
        int index = fields.nextInt();
        byte[] cipher = fields.nextBytes();
        if (usage != SM2_ENCRYPTION) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return HSMStandIn.prefixed(newSession(run(connection, HSMCmdCode.SM2_DECRYPT, usage, index, cipher)));
    }

    private byte[] destroySessionKey(Connection connection, Fields fields) throws HSMError {
        if (sessionKeys.remove(Hex.toHexString(fields.nextBytes())) == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return new byte[0];
    }

    /** Fields [bytes handle][int alg][bytes iv][bytes input]. */
    private byte[] sessionCipher(Fields fields, boolean encrypt) throws HSMError {
        byte[] key = sessionKey(fields.nextBytes());
        int alg = fields.nextInt();
        byte[] iv = fields.nextBytes();
        return HSMStandIn.prefixed(cipher(encrypt, alg, key, iv, fields.nextBytes()));
    }
}
