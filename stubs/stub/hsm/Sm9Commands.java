/*
 * Part of the HSM stand-in (HSMStandIn): the SM9 commands. No library does SM9, so this is a
 * plain stand-in, NOT SM9 and not secure: it keeps the SM9 key structures and computes every
 * answer from its input with SM3, so that sign then verify agrees, a changed message, identity or
 * master key fails, and encrypt then decrypt gives the data back.
 *
 * How: a master private key is 32 random bytes s; its public key is SM3-expanded from s, its pairG
 * (1536 bytes sign, 384 enc) from the public key. A user key is SM3-expanded from the master
 * public key, hid and user id, so it can be made from the master private key and checked from the
 * public one. A signature is h = SM3(user key || x || data) and the point (x random, y = SM3(user
 * key || h)). A cipher is C1 random, C2 = data xor a KDF stream of SM3(C1 || user key || id) (both
 * encryption modes), C3 = SM3(C2 || MAC key of that stream).
 *
 * Internal keys sit in hsm.keys under type 9 (sign) and 10 (encryption): slot 2i-1 the master
 * pair of index i, slot 2i the user key of index i. The API has no call that stores a master pair,
 * so the stand-in starts with random sign and encryption master pairs at index 1.
 */
package stub.hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SM3Digest;

import stub.hsm.EcDsaCommands.PairKey;
import stub.hsm.HSMStandIn.Fields;
import stub.hsm.HSMStandIn.HSMError;
import stub.hsm.HSMStandIn.HeldKey;

final class Sm9Commands {

    private static final int SIGN = 9;
    private static final int ENC = 10;
    private static final int SIGN_USAGE = 1048832;
    private static final int ENC_USAGE = 1050624;

    private static final int MAX_DATA = 1024;

    private final HSMStandIn hsm;

    private Sm9Commands(HSMStandIn hsm) {
        this.hsm = hsm;
    }

    static void register(HSMStandIn hsm) {
        Sm9Commands c = new Sm9Commands(hsm);
        hsm.keys.get(SIGN).put(1, c.masterPair(SIGN));
        hsm.keys.get(ENC).put(1, c.masterPair(ENC));
        hsm.register(HSMCmdCode.GENERATE_SM9_SIGN_MASTER_KEY_PAIR, (connection, f) -> c.generateMaster(SIGN, f));
        hsm.register(HSMCmdCode.GENERATE_SM9_ENC_MASTER_KEY_PAIR, (connection, f) -> c.generateMaster(ENC, f));
        hsm.register(HSMCmdCode.EXPORT_SM9_MASTER_PUBLIC_KEY, (connection, f) -> {
            int index = f.nextInt();
            return HSMStandIn.prefixed(c.held(type(f.nextInt()), 2 * index - 1).publicKey);
        });
        hsm.register(HSMCmdCode.EXPORT_SM9_MASTER_KEY_PAIR_G, (connection, f) -> {
            int index = f.nextInt();
            int type = type(f.nextInt());
            return HSMStandIn.prefixed(pairG(type, c.held(type, 2 * index - 1).publicKey));
        });
        hsm.register(HSMCmdCode.GENERATE_SM9_USER_PRIVATE_KEY, c::generateUserKey);
        hsm.register(HSMCmdCode.IMPORT_SM9_USER_PRIVATE_KEY, c::importUserKey);
        hsm.register(HSMCmdCode.SM9_SIGN, c::sign);
        hsm.register(HSMCmdCode.SM9_VERIFY, c::verify);
        hsm.register(HSMCmdCode.SM9_ENCRYPT, c::encrypt);
        hsm.register(HSMCmdCode.SM9_DECRYPT, c::decrypt);
    }

    private static int type(int usage) throws HSMError {
        if (usage == SIGN_USAGE) {
            return SIGN;
        }
        if (usage == ENC_USAGE) {
            return ENC;
        }
        throw new HSMError(HSMStandIn.SDR_INARGERR);
    }

    private PairKey held(int type, int slot) throws HSMError {
        HeldKey key = hsm.keys.get(type).get(slot);
        if (!(key instanceof PairKey) || slot < 1) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return (PairKey) key;
    }

    // ---- keys

    private PairKey masterPair(int type) {
        byte[] s = new byte[32];
        hsm.random.nextBytes(s);
        byte[] privateKey = concat(BytesUtil.int2bytes(256), s);
        return new PairKey(256, masterPublic(type, privateKey), privateKey);
    }

    /** The master public key structure of a master private key structure. */
    private static byte[] masterPublic(int type, byte[] privateKey) {
        byte[] value = expand(type == SIGN ? 128 : 64, "master", privateKey);
        return concat(BytesUtil.int2bytes(256), value);
    }

    private static byte[] pairG(int type, byte[] masterPublic) {
        return expand(type == SIGN ? 1536 : 384, "pairG", masterPublic);
    }

    /** The user key structure of an identity under a master public key. */
    private static byte[] userKey(int type, byte[] masterPublic, int hid, byte[] userId) {
        byte[] value = expand(type == SIGN ? 64 : 128, "user", masterPublic, new byte[] { (byte) hid }, userId);
        return concat(BytesUtil.int2bytes(256), value);
    }

    private byte[] generateMaster(int type, Fields f) throws HSMError {
        if (f.nextInt() != 256) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        PairKey pair = masterPair(type);
        return HSMStandIn.prefixed(pair.publicKey, pair.value, pairG(type, pair.publicKey));
    }

    private byte[] generateUserKey(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int index = f.nextInt();
        int type = type(f.nextInt());
        byte[] master = f.nextBytes();
        if (master.length == 0) {
            master = held(type, 2 * index - 1).value;
        } else {
            valid(type == SIGN ? new SM9refSignMasterPrivateKey() : new SM9refEncMasterPrivateKey(), master);
        }
        int hid = f.nextInt();
        return HSMStandIn.prefixed(userKey(type, masterPublic(type, master), hid, userId(f.nextBytes())));
    }

    private byte[] importUserKey(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int index = f.nextInt();
        int type = type(f.nextInt());
        byte[] key = valid(user(type), f.nextBytes());
        if (index < 1 || index > HSMStandIn.KEY_INDEXES) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        hsm.keys.get(type).put(2 * index, new PairKey(256, new byte[0], key));
        return new byte[0];
    }

    // ---- sign and verify

    private byte[] sign(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int index = f.nextInt();
        byte[] key = f.nextBytes();
        key = key.length == 0 ? held(SIGN, 2 * index).value : valid(user(SIGN), key);
        checkMaster(SIGN, f.nextBytes(), f.nextBytes());
        byte[] data = f.nextBytes();
        byte[] x = new byte[32];
        hsm.random.nextBytes(x);
        byte[] h = sm3(key, x, data);
        return HSMStandIn.prefixed(concat(h, x, sm3(key, h)));
    }

    private byte[] verify(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int hid = f.nextInt();
        byte[] userId = userId(f.nextBytes());
        byte[] master = checkMaster(SIGN, f.nextBytes(), f.nextBytes());
        byte[] data = f.nextBytes();
        SM9refSignature signature = decoded(new SM9refSignature(), f.nextBytes());
        byte[] key = userKey(SIGN, master, hid, userId);
        boolean good = MessageDigest.isEqual(signature.getH(), sm3(key, signature.getX(), data))
                && MessageDigest.isEqual(signature.getY(), sm3(key, signature.getH()));
        if (!good) {
            throw new HSMError(EcDsaCommands.SDR_VERIFYERR);
        }
        return new byte[0];
    }

    // ---- encrypt and decrypt

    private byte[] encrypt(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int hid = f.nextInt();
        int mode = f.nextInt();
        byte[] userId = userId(f.nextBytes());
        byte[] master = checkMaster(ENC, f.nextBytes(), f.nextBytes());
        byte[] data = f.nextBytes();
        if (data.length > MAX_DATA) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        byte[] c1 = new byte[64];
        hsm.random.nextBytes(c1);
        byte[] stream = expand(data.length + 32, "kdf", c1, userKey(ENC, master, hid, userId), userId);
        byte[] c2 = xor(data, stream);
        byte[] c3 = sm3(c2, Arrays.copyOfRange(stream, data.length, stream.length));
        return HSMStandIn.prefixed(concat(BytesUtil.int2bytes(mode), c1, c3, BytesUtil.int2bytes(c2.length), c2,
                new byte[MAX_DATA - c2.length]));
    }

    private byte[] decrypt(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int mode = f.nextInt();
        byte[] userId = userId(f.nextBytes());
        int index = f.nextInt();
        byte[] key = f.nextBytes();
        key = key.length == 0 ? held(ENC, 2 * index).value : valid(user(ENC), key);
        SM9refCipher cipher = decoded(new SM9refCipher(), f.nextBytes());
        byte[] c2 = cipher.getC();
        byte[] stream = expand(c2.length + 32, "kdf", concat(cipher.getX(), cipher.getY()), key, userId);
        if (cipher.getEncType() != mode
                || !MessageDigest.isEqual(cipher.getH(), sm3(c2, Arrays.copyOfRange(stream, c2.length, stream.length)))) {
            throw new HSMError(EcDsaCommands.SDR_VERIFYERR);
        }
        return HSMStandIn.prefixed(xor(c2, stream));
    }

    // ---- helpers

    private static IKeyPair user(int type) {
        return type == SIGN ? new SM9refSignUserPrivateKey() : new SM9refEncUserPrivateKey();
    }

    /**
     * The master public key given, checked against pairG when one is given.
     */
    private static byte[] checkMaster(int type, byte[] master, byte[] pairG) throws HSMError {
        valid(type == SIGN ? new SM9refSignMasterPublicKey() : new SM9refEncMasterPublicKey(), master);
        if (pairG.length > 0 && !Arrays.equals(pairG, pairG(type, master))) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return master;
    }

    private static byte[] userId(byte[] userId) throws HSMError {
        if (userId.length < 1 || userId.length > 128) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return userId;
    }

    private static <T extends IKeyPair> T decoded(T struct, byte[] data) throws HSMError {
        try {
            struct.decode(data);
            return struct;
        } catch (CryptoException | RuntimeException e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
    }

    /** data, when it decodes as struct. */
    private static byte[] valid(IKeyPair struct, byte[] data) throws HSMError {
        decoded(struct, data);
        return data;
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest sm3 = new SM3Digest();
        for (byte[] part : parts) {
            sm3.update(part, 0, part.length);
        }
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }

    /** length bytes of SM3(label || parts || counter), counter 1, 2, ... */
    private static byte[] expand(int length, String label, byte[]... parts) {
        byte[] seed = concat(label.getBytes(StandardCharsets.US_ASCII), concat(parts));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int counter = 1; out.size() < length; counter++) {
            byte[] block = sm3(seed, BytesUtil.int2bytes(counter));
            out.write(block, 0, block.length);
        }
        return Arrays.copyOf(out.toByteArray(), length);
    }

    private static byte[] xor(byte[] data, byte[] stream) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (data[i] ^ stream[i]);
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
