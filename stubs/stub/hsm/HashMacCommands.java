/*
 * Part of the HSM stand-in (HSMStandIn): hash and MAC commands. Hash ids SM3 1, SHA1 2, SHA256 4,
 * SHA512 8, SHA384 0x10, SHA224 0x20; an SM3 hash with an SM2 public key hashes Z || data (GM/T
 * 0009, the default ID when none is given). The hash handle of init, update and final names a
 * digest the stand-in keeps until final. HMAC over the hash ids, CMAC and GMAC (16-byte tag) of AES
 * or SM4, with a given key or a symmetric key held by index. All work is done by BouncyCastle.
 */
package stub.hsm;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import stub.hsm.HSMStandIn.Connection;
import stub.hsm.HSMStandIn.Fields;
import stub.hsm.HSMStandIn.HSMError;

final class HashMacCommands {

    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    private final SymmetricCommands keys;
    /** Hash handles (hex) to the digests in progress, with their hash ids. */
    private final Map<String, Object[]> hashes = new ConcurrentHashMap<String, Object[]>();
    private final HSMStandIn hsm;

    private HashMacCommands(HSMStandIn hsm, SymmetricCommands keys) {
        this.hsm = hsm;
        this.keys = keys;
    }

    static void register(HSMStandIn hsm, SymmetricCommands keys) {
        HashMacCommands c = new HashMacCommands(hsm, keys);
        SymmetricCommands.on(hsm, HSMCmdCode.HASH, c::hash);
        SymmetricCommands.on(hsm, HSMCmdCode.HASH_INIT, c::hashInit);
        SymmetricCommands.on(hsm, HSMCmdCode.HASH_UPDATE, c::hashUpdate);
        SymmetricCommands.on(hsm, HSMCmdCode.HASH_FINAL, c::hashFinal);
        SymmetricCommands.on(hsm, HSMCmdCode.GENERATE_HMAC, (connection, fields) -> c.mac(fields, false));
        SymmetricCommands.on(hsm, HSMCmdCode.GENERATE_CMAC, (connection, fields) -> c.mac(fields, true));
        SymmetricCommands.on(hsm, HSMCmdCode.GENERATE_GMAC, c::gmac);
    }

    static Digest digest(int hashAlg) throws HSMError {
        switch (hashAlg) {
        case 0x01:
            return new SM3Digest();
        case 0x02:
            return new SHA1Digest();
        case 0x04:
            return new SHA256Digest();
        case 0x08:
            return new SHA512Digest();
        case 0x10:
            return new SHA384Digest();
        case 0x20:
            return new SHA224Digest();
        case 0x80:
            return new MD5Digest();
        default:
            throw new HSMError(SymmetricCommands.SDR_ALGNOTSUPPORT);
        }
    }

    /** A digest of the hash id, fed with Z when an SM2 public key is given. */
    private static Digest start(int hashAlg, byte[] publicKey, byte[] id) throws HSMError {
        Digest digest = digest(hashAlg);
        if (publicKey.length == 0) {
            return digest;
        }
        if (hashAlg != 0x01) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        SM2refPublicKey key = new SM2refPublicKey();
        try {
            key.decode(publicKey);
        } catch (Exception e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        if (id.length == 0) {
            id = DEFAULT_ID;
        }
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        Digest z = new SM3Digest();
        int bits = id.length * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(id, 0, id.length);
        for (byte[] part : new byte[][] { sm2.getCurve().getA().getEncoded(), sm2.getCurve().getB().getEncoded(),
                sm2.getG().getAffineXCoord().getEncoded(), sm2.getG().getAffineYCoord().getEncoded(), key.getX(),
                key.getY() }) {
            z.update(part, 0, part.length);
        }
        byte[] zValue = new byte[z.getDigestSize()];
        z.doFinal(zValue, 0);
        digest.update(zValue, 0, zValue.length);
        return digest;
    }

    private static byte[] finish(Digest digest) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /** Fields [int hash id][bytes public key][bytes id][bytes data]. */
    private byte[] hash(Connection connection, Fields fields) throws HSMError {
        Digest digest = start(fields.nextInt(), fields.nextBytes(), fields.nextBytes());
        byte[] data = fields.nextBytes();
        digest.update(data, 0, data.length);
        return HSMStandIn.prefixed(finish(digest));
    }

    /** Fields [int hash id][bytes id][bytes public key]: answers a new handle. */
    private byte[] hashInit(Connection connection, Fields fields) throws HSMError {
        int hashAlg = fields.nextInt();
        byte[] id = fields.nextBytes();
        Digest digest = start(hashAlg, fields.nextBytes(), id);
        byte[] handle = new byte[8];
        do {
            hsm.random.nextBytes(handle);
        } while (hashes.putIfAbsent(Hex.toHexString(handle), new Object[] { hashAlg, digest }) != null);
        return HSMStandIn.prefixed(handle);
    }

    private Digest digest(int hashAlg, byte[] handle) throws HSMError {
        Object[] hash = hashes.get(Hex.toHexString(handle));
        if (hash == null) {
            throw new HSMError(SymmetricCommands.SDR_STEPERR);
        }
        if ((Integer) hash[0] != hashAlg) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return (Digest) hash[1];
    }

    /** Fields [int hash id][bytes data][bytes handle]: answers the handle. */
    private byte[] hashUpdate(Connection connection, Fields fields) throws HSMError {
        int hashAlg = fields.nextInt();
        byte[] data = fields.nextBytes();
        byte[] handle = fields.nextBytes();
        Digest digest = digest(hashAlg, handle);
        synchronized (digest) {
            digest.update(data, 0, data.length);
        }
        return HSMStandIn.prefixed(handle);
    }

    /** Fields [int hash id][bytes handle]: answers the digest; the handle ends. */
    private byte[] hashFinal(Connection connection, Fields fields) throws HSMError {
        int hashAlg = fields.nextInt();
        byte[] handle = fields.nextBytes();
        Digest digest = digest(hashAlg, handle);
        hashes.remove(Hex.toHexString(handle));
        return HSMStandIn.prefixed(finish(digest));
    }

    /** GenerateMACRequest: [int alg][int key type][int index][bytes key][bytes data]. */
    private byte[] mac(Fields fields, boolean cmac) throws HSMError {
        int alg = fields.nextInt();
        fields.nextInt(); // key type: an empty key means the stored one
        int index = fields.nextInt();
        byte[] key = keys.key(fields.nextBytes(), index);
        byte[] data = fields.nextBytes();
        Mac mac;
        if (cmac) {
            if (alg != 0x401 && alg != 0x2001) {
                throw new HSMError(SymmetricCommands.SDR_ALGNOTSUPPORT);
            }
            mac = new CMac(SymmetricCommands.engine(alg));
            mac.init(SymmetricCommands.keyParameter(alg, key));
        } else {
            mac = new HMac(digest(alg));
            mac.init(new KeyParameter(key));
        }
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return HSMStandIn.prefixed(out);
    }

    /** GenerateGMACRequest: [int alg][int key type][int index][bytes key][bytes iv][bytes aad]. */
    private byte[] gmac(Connection connection, Fields fields) throws HSMError {
        int alg = fields.nextInt();
        fields.nextInt(); // key type
        int index = fields.nextInt();
        byte[] key = keys.key(fields.nextBytes(), index);
        byte[] iv = fields.nextBytes();
        byte[] aad = fields.nextBytes();
        if (alg != 0x440 && alg != 0x2040) {
            throw new HSMError(SymmetricCommands.SDR_ALGNOTSUPPORT);
        }
        Mac mac = new GMac(GCMBlockCipher.newInstance(SymmetricCommands.engine(alg)));
        mac.init(new ParametersWithIV(SymmetricCommands.keyParameter(alg, key), iv));
        mac.update(aad, 0, aad.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return HSMStandIn.prefixed(out);
    }
}
