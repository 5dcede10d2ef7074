/*
 * Part of the HSM stand-in (HSMStandIn): the ECDSA, ECIES, ECDH, DSA and Ed25519 commands with
 * internal key pairs, SM2 point arithmetic and the V2X key derivation, computed with BouncyCastle.
 *
 * Internal pairs sit in hsm.keys under key-status type 6 (DSA), 7 (ECDSA) and 8 (EdDSA), slot
 * 2i-1 for the sign pair of index i and 2i for the encryption pair, as the encodings of their key
 * structures. The API has no call that creates an internal DSA or EdDSA pair, and Main none that
 * creates an ECDSA one, so the stand-in starts as a device set up by its management tool would:
 * fresh random DSA-2048, ECDSA P-256 and Ed25519 pairs at index 1 (both slots).
 *
 * Choices of this stand-in where the code fixes none: ECDSA and DSA sign their input as the
 * digest; ECIES is ECDH on the key's curve, KDF2-SHA256 of the shared x into a keystream and an
 * HMAC-SHA256 key, C = M xor keystream, MAC over C; ECDH answers the shared x. SM2 points:
 * multiply-add is K * A + B (no K: 1, or the sign key of the index; no B adds nothing), mod-mult-add
 * k + a * b mod n (no k: 0, no b: 1), multiply-add2 e1 * a1 + e2 * a2 + b, where a pair missing a
 * half adds nothing. The V2X derivation adds f = SM3(k || i || j) mod n (i, j as 4-byte
 * big-endian) to the key: B = P + fG, b = a + f; the full keys add C to Q and c to b. Its points
 * are x || y (64 bytes) or SM2refPublicKey, its scalars 32 bytes or SM2refPrivateKey.
 */
package stub.hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.gb.struct.key.IKeyPair;
import com.quatetix.devicev4.gb.struct.key.KeyStructs;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAKey;
import java.security.interfaces.DSAParams;
import java.util.Arrays;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoServicesRegistrar;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.DSAKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import stub.hsm.HSMStandIn.Fields;
import stub.hsm.HSMStandIn.HSMError;
import stub.hsm.HSMStandIn.HeldKey;

final class EcDsaCommands {

    static final int SDR_VERIFYERR = 0x0100000E;

    /* Key-status types; SM2 pairs are kept by the RSA/SM2 family. */
    private static final int DSA = 6;
    private static final int ECDSA = 7;
    private static final int EDDSA = 8;
    private static final int SM2 = 3;

    private static final int DSA_ALG = 262144;
    private static final int ECDSA_ALG = 524288;
    private static final int P_CURVES = 524289;
    private static final int ED25519 = 1;

    private static final ECDomainParameters SM2_CURVE = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    /** A pair in a key slot: value is the private key structure, publicKey the public one. */
    static final class PairKey extends HeldKey {
        final byte[] publicKey;

        PairKey(int bits, byte[] publicKey, byte[] privateKey) {
            super(bits, privateKey);
            this.publicKey = publicKey;
        }
    }

    private final HSMStandIn hsm;

    private EcDsaCommands(HSMStandIn hsm) {
        this.hsm = hsm;
    }

    static void register(HSMStandIn hsm) {
        EcDsaCommands c = new EcDsaCommands(hsm);
        try {
            DSAParameters dsa = dsaParameters(2048);
            for (int slot = 1; slot <= 2; slot++) {
                hsm.keys.get(DSA).put(slot, c.dsaPair(dsa));
                hsm.keys.get(ECDSA).put(slot, c.ecdsaPair(256, P_CURVES));
                hsm.keys.get(EDDSA).put(slot, c.ed25519Pair());
            }
        } catch (HSMError e) {
            throw new IllegalStateException(e);
        }
        hsm.register(HSMCmdCode.EXPORT_PUBLIC_KEY, c::exportPublicKey);
        hsm.register(HSMCmdCode.GENERATE_EXTERNAL_KEY_PAIR, c::generateDSAKeyPair);
        hsm.register(HSMCmdCode.GENERATE_INTERNAL_ECDSA_KEY_PAIR, c::generateInternalECDSAKeyPair);
        hsm.register(HSMCmdCode.GENERATE_ECDSA_KEY_PAIR, (connection, f) -> {
            int bits = f.nextInt();
            f.nextInt(); // algorithm id
            PairKey pair = c.ecdsaPair(bits, f.nextInt());
            return HSMStandIn.prefixed(pair.publicKey, pair.value);
        });
        hsm.register(HSMCmdCode.GENERATE_EDDSA_KEY_PAIR, (connection, f) -> {
            int bits = f.nextInt();
            f.nextInt(); // algorithm id
            // Only a 256-bit Ed25519 pair is served here; any other size or curve id answers
            // SDR_INARGERR.
            if (bits != 256 || f.nextInt() != ED25519) {
                throw new HSMError(HSMStandIn.SDR_INARGERR);
            }
            PairKey pair = c.ed25519Pair();
            return HSMStandIn.prefixed(pair.publicKey, pair.value);
        });
        hsm.register(HSMCmdCode.IMPORT_KEY_PAIR, c::importKeyPair);
        hsm.register(HSMCmdCode.SYNC_IMPORT_KEY_PAIR, c::syncImportKeyPair);
        hsm.register(HSMCmdCode.DELETE_KEY_PAIR, c::deleteKeyPair);
        hsm.register(HSMCmdCode.ECDSA_SIGN, c::ecdsaSign);
        hsm.register(HSMCmdCode.ECDSA_VERIFY, c::ecdsaVerify);
        hsm.register(HSMCmdCode.ECDSA_ENCRYPT, c::ecdsaEncrypt);
        hsm.register(HSMCmdCode.ECDSA_DECRYPT, c::ecdsaDecrypt);
        hsm.register(HSMCmdCode.ECDH_AGREEMENT, (connection, f) -> {
            byte[] privateKey = f.nextBytes();
            return HSMStandIn.prefixed(ecdh(ecPrivate(privateKey), f.nextBytes()));
        });
        hsm.register(HSMCmdCode.ECDH_AGREEMENT_INTERNAL, (connection, f) -> {
            int index = f.nextInt();
            int usage = f.nextInt();
            byte[] privateKey = c.held(ECDSA, usage, index).value;
            return HSMStandIn.prefixed(ecdh(ecPrivate(privateKey), f.nextBytes()));
        });
        hsm.register(HSMCmdCode.DSA_SIGN, c::dsaSign);
        hsm.register(HSMCmdCode.DSA_VERIFY, c::dsaVerify);
        hsm.register(HSMCmdCode.EDDSA_SIGN, c::eddsaSign);
        hsm.register(HSMCmdCode.EDDSA_VERIFY, c::eddsaVerify);
        hsm.register(HSMCmdCode.SM2_MULT_ADD, c::sm2MultAdd);
        hsm.register(HSMCmdCode.SM2_MOD_MULT_ADD, (connection, f) -> {
            BigInteger k = scalarOr(f.nextBytes(), BigInteger.ZERO);
            BigInteger a = scalarOr(f.nextBytes(), null);
            BigInteger b = scalarOr(f.nextBytes(), BigInteger.ONE);
            return HSMStandIn.prefixed(sm2Private(k.add(a.multiply(b)).mod(SM2_CURVE.getN())));
        });
        hsm.register(HSMCmdCode.SM2_MULT_ADD2, (connection, f) -> {
            ECPoint sum = SM2_CURVE.getCurve().getInfinity();
            for (int pair = 0; pair < 2; pair++) {
                BigInteger e = scalarOr(f.nextBytes(), BigInteger.ZERO);
                ECPoint a = pointOr(f.nextBytes(), null);
                // a pair missing a half adds nothing
                sum = a == null ? sum : sum.add(a.multiply(e));
            }
            return HSMStandIn.prefixed(sm2Public(sum.add(pointOr(f.nextBytes(), null))));
        });
        for (int code : new int[] { HSMCmdCode.V2X_DERIVATIVE_PUB_SIGN, HSMCmdCode.V2X_DERIVATIVE_PUB_ENC }) {
            hsm.register(code, (connection, f) -> {
                ECPoint p = pointOr(f.nextBytes(), null);
                BigInteger e = expansion(f.nextBytes(), f.nextInt(), f.nextInt());
                return HSMStandIn.prefixed(raw(p.add(SM2_CURVE.getG().multiply(e))));
            });
        }
        for (int code : new int[] { HSMCmdCode.V2X_DERIVATIVE_PRI_SIGN, HSMCmdCode.V2X_DERIVATIVE_PRI_ENC }) {
            hsm.register(code, (connection, f) -> {
                BigInteger a = scalarOr(f.nextBytes(), null);
                BigInteger e = expansion(f.nextBytes(), f.nextInt(), f.nextInt());
                return HSMStandIn.prefixed(raw(a.add(e)));
            });
        }
        hsm.register(HSMCmdCode.V2X_MAKE_FULL_PUB_KEY,
                (connection, f) -> HSMStandIn.prefixed(raw(pointOr(f.nextBytes(), null).add(pointOr(f.nextBytes(), null)))));
        hsm.register(HSMCmdCode.V2X_MAKE_FULL_PRI_KEY,
                (connection, f) -> HSMStandIn.prefixed(raw(scalarOr(f.nextBytes(), null).add(scalarOr(f.nextBytes(), null)))));
    }

    // ---- key slots

    /**
     * The key-status type and slot that a key usage and index name: sign usages the odd slot of
     * the index, encryption usages the even one.
     */
    private static int[] slot(int usage, int index) {
        switch (usage) {
        case 262400:
            return new int[] { DSA, 2 * index - 1 };
        case 262656:
            return new int[] { DSA, 2 * index };
        case 524544:
            return new int[] { ECDSA, 2 * index - 1 };
        case 524800:
            return new int[] { ECDSA, 2 * index };
        case 2097664:
            return new int[] { EDDSA, 2 * index - 1 };
        case 2098176:
            return new int[] { EDDSA, 2 * index };
        default:
            return null;
        }
    }

    private PairKey held(int type, int usage, int index) throws HSMError {
        int[] slot = slot(usage, index);
        if (slot == null || slot[0] != type) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return held(slot);
    }

    private PairKey held(int[] slot) throws HSMError {
        HeldKey key = hsm.keys.get(slot[0]).get(slot[1]);
        if (!(key instanceof PairKey)) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return (PairKey) key;
    }

    private void store(int type, int slot, PairKey key) throws HSMError {
        if (slot < 1 || slot > 2 * HSMStandIn.KEY_INDEXES) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        hsm.keys.get(type).put(slot, key);
    }

    /** The private key given in the request, or else the one held for usage and index. */
    private byte[] privateKey(int type, int usage, int index, byte[] given) throws HSMError {
        return given.length > 0 ? given : held(type, usage, index).value;
    }

    private byte[] publicKey(int type, int usage, int index, byte[] given) throws HSMError {
        return given.length > 0 ? given : held(type, usage, index).publicKey;
    }

    // ---- shared key management: only the usages and algorithms of these families

    private byte[] exportPublicKey(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int index = f.nextInt();
        int[] slot = slot(f.nextInt(), index);
        if (slot == null) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        return HSMStandIn.prefixed(held(slot).publicKey);
    }

    private byte[] generateDSAKeyPair(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int bits = f.nextInt();
        if (f.nextInt() != DSA_ALG) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        PairKey pair = dsaPair(dsaParameters(bits));
        return HSMStandIn.prefixed(pair.publicKey, pair.value);
    }

    private byte[] generateInternalECDSAKeyPair(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int bits = f.nextInt();
        f.nextInt(); // algorithm id
        int slot = f.nextInt();
        store(ECDSA, slot, ecdsaPair(bits, f.nextInt()));
        return new byte[0];
    }

    private byte[] importKeyPair(HSMStandIn.Connection connection, Fields f) throws HSMError {
        // Only the ECDSA algorithm id is accepted for import; any other id answers SDR_NOTSUPPORT
        // before any other field is read.
        if (f.nextInt() != ECDSA_ALG) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        int slot = f.nextInt();
        f.nextInt(); // bits, as the private key says
        store(ECDSA, slot, ecdsaImport(f.nextBytes(), f.nextBytes()));
        return new byte[0];
    }

    private byte[] syncImportKeyPair(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        int[] slot = slot(usage, index);
        if (slot == null || slot[0] != ECDSA) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        f.nextInt(); // bits
        store(ECDSA, slot[1], ecdsaImport(f.nextBytes(), f.nextBytes()));
        // one stand-in, listening on the loopback address only
        byte[] ip = InetAddress.getLoopbackAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
        return HSMStandIn.prefixed(BytesUtil.int2bytes(index), ip);
    }

    private byte[] deleteKeyPair(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int[] slot = slot(f.nextInt(), f.nextInt());
        if (slot == null) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        if (hsm.keys.get(slot[0]).remove(slot[1]) == null) {
            throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return new byte[0];
    }

    // ---- ECDSA and ECIES

    private static ECDomainParameters curve(int curveType, int bits) throws HSMError {
        String name;
        switch (curveType) {
        case 0:
        case P_CURVES:
            name = "P-" + bits;
            break;
        case 524290:
            name = "K-" + bits;
            break;
        case 524291:
            name = "B-" + bits;
            break;
        case 524292:
            name = "brainpoolP" + bits + "r1";
            break;
        case 524293:
            name = "brainpoolP" + bits + "t1";
            break;
        default:
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        X9ECParameters curve = ECNamedCurveTable.getByName(name);
        if (curve == null) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return new ECDomainParameters(curve);
    }

    private PairKey ecdsaPair(int bits, int curveType) throws HSMError {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(curve(curveType, bits), hsm.random));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
        BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
        return new PairKey(bits, encode(new ECDSArefPublicKey(bits, curveType, q.getAffineXCoord().getEncoded(),
                q.getAffineYCoord().getEncoded())), encode(new ECDSArefPrivateKey(bits, curveType, d.toByteArray())));
    }

    /** Checks that both keys decode to the same curve before they are kept. */
    private static PairKey ecdsaImport(byte[] publicKey, byte[] privateKey) throws HSMError {
        ECPrivateKeyParameters d = ecPrivate(privateKey);
        if (!ecPublic(publicKey).getParameters().equals(d.getParameters())) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return new PairKey(decode(new ECDSArefPrivateKey(), privateKey).getBits(), publicKey, privateKey);
    }

    private static ECPrivateKeyParameters ecPrivate(byte[] data) throws HSMError {
        ECDSArefPrivateKey key = decode(new ECDSArefPrivateKey(), data);
        return new ECPrivateKeyParameters(new BigInteger(1, key.getD()), curve(key.getCurvetype(), key.getBits()));
    }

    private static ECPublicKeyParameters ecPublic(byte[] data) throws HSMError {
        ECDSArefPublicKey key = decode(new ECDSArefPublicKey(), data);
        ECDomainParameters curve = curve(key.getCurvetype(), key.getBits());
        try {
            return new ECPublicKeyParameters(curve.getCurve().createPoint(new BigInteger(1, key.getX()),
                    new BigInteger(1, key.getY())), curve);
        } catch (RuntimeException e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
    }

    private byte[] ecdsaSign(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        ECPrivateKeyParameters key = ecPrivate(privateKey(ECDSA, usage, index, f.nextBytes()));
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ParametersWithRandom(key, hsm.random));
        BigInteger[] rs = signer.generateSignature(f.nextBytes());
        return HSMStandIn.prefixed(concat(KeyStructs.fit(rs[0].toByteArray(), 72), KeyStructs.fit(rs[1].toByteArray(), 72)));
    }

    private byte[] ecdsaVerify(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        ECPublicKeyParameters key = ecPublic(publicKey(ECDSA, usage, index, f.nextBytes()));
        byte[] input = f.nextBytes();
        ECDSArefSignature signature = decode(new ECDSArefSignature(), f.nextBytes());
        ECDSASigner signer = new ECDSASigner();
        signer.init(false, key);
        return verified(signer.verifySignature(input, new BigInteger(1, signature.getR()),
                new BigInteger(1, signature.getS())));
    }

    private byte[] ecdsaEncrypt(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        ECPublicKeyParameters key = ecPublic(publicKey(ECDSA, usage, index, f.nextBytes()));
        byte[] input = f.nextBytes();
        ECDomainParameters curve = key.getParameters();
        BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, curve.getN().subtract(BigInteger.ONE), hsm.random);
        ECPoint r = curve.getG().multiply(k).normalize();
        byte[][] keys = eciesKeys(key.getQ().multiply(k), input.length);
        byte[] c = xor(input, keys[0]);
        return HSMStandIn.prefixed(concat(KeyStructs.fit(r.getAffineXCoord().getEncoded(), 72),
                KeyStructs.fit(r.getAffineYCoord().getEncoded(), 72), mac(keys[1], c), BytesUtil.int2bytes(c.length), c));
    }

    private byte[] ecdsaDecrypt(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        ECPrivateKeyParameters key = ecPrivate(privateKey(ECDSA, usage, index, f.nextBytes()));
        ECIESrefCipher cipher = decode(new ECIESrefCipher(), f.nextBytes());
        ECPoint r;
        try {
            r = key.getParameters().getCurve().createPoint(new BigInteger(1, cipher.getX()),
                    new BigInteger(1, cipher.getY()));
        } catch (RuntimeException e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        byte[][] keys = eciesKeys(r.multiply(key.getD()), cipher.getCLength());
        if (!Arrays.equals(mac(keys[1], cipher.getC()), cipher.getM())) {
            throw new HSMError(SDR_VERIFYERR);
        }
        return HSMStandIn.prefixed(xor(cipher.getC(), keys[0]));
    }

    /** The keystream of length bytes and the 32-byte MAC key from the shared point. */
    private static byte[][] eciesKeys(ECPoint shared, int length) {
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SHA256Digest());
        kdf.init(new KDFParameters(shared.normalize().getAffineXCoord().getEncoded(), null));
        byte[] out = new byte[length + 32];
        kdf.generateBytes(out, 0, out.length);
        return new byte[][] { Arrays.copyOf(out, length), Arrays.copyOfRange(out, length, out.length) };
    }

    private static byte[] mac(byte[] key, byte[] data) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[32];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] ecdh(ECPrivateKeyParameters key, byte[] peer) throws HSMError {
        ECPublicKeyParameters other = ecPublic(peer);
        if (!other.getParameters().equals(key.getParameters())) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return other.getQ().multiply(key.getD()).normalize().getAffineXCoord().getEncoded();
    }

    // ---- DSA

    private static DSAParameters dsaParameters(int bits) throws HSMError {
        // Only the sizes that BouncyCastle keeps default DSA parameters for, plus 3072, are
        // served; no domain parameters are generated for other sizes, which answer SDR_NOTSUPPORT.
        DSAParameters known = CryptoServicesRegistrar.getSizedProperty(
                CryptoServicesRegistrar.Property.DSA_DEFAULT_PARAMS, bits);
        if (known != null) {
            return known;
        }
        if (bits != 3072) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
        // the JDK's precomputed 3072/256 domain parameters, fixed as BouncyCastle's are for 1024 and 2048
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
            generator.initialize(bits);
            DSAParams params = ((DSAKey) generator.generateKeyPair().getPublic()).getParams();
            return new DSAParameters(params.getP(), params.getQ(), params.getG());
        } catch (GeneralSecurityException e) {
            throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
        }
    }

    private PairKey dsaPair(DSAParameters parameters) {
        DSAKeyPairGenerator generator = new DSAKeyPairGenerator();
        generator.init(new DSAKeyGenerationParameters(hsm.random, parameters));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        BigInteger y = ((DSAPublicKeyParameters) pair.getPublic()).getY();
        BigInteger x = ((DSAPrivateKeyParameters) pair.getPrivate()).getX();
        int bits = parameters.getP().bitLength();
        byte[] publicKey = dsaKey(bits, parameters, y);
        return new PairKey(bits, publicKey, concat(publicKey, KeyStructs.fit(x.toByteArray(), 32)));
    }

    /** bits(4) p[len] q[32] g[len] y[len], len 256 up to 2048 bits (Lite) and 512 above (Ex). */
    private static byte[] dsaKey(int bits, DSAParameters parameters, BigInteger y) {
        int len = bits <= 2048 ? 256 : 512;
        return concat(BytesUtil.int2bytes(bits), KeyStructs.fit(parameters.getP().toByteArray(), len),
                KeyStructs.fit(parameters.getQ().toByteArray(), 32), KeyStructs.fit(parameters.getG().toByteArray(), len),
                KeyStructs.fit(y.toByteArray(), len));
    }

    /** The values p, q, g, y (and x) of a Lite or Ex key structure, told apart by length. */
    private static BigInteger[] dsaValues(byte[] data, boolean isPrivate) throws HSMError {
        boolean lite = data.length == (isPrivate ? DSArefPrivateKeyLite.sizeof() : DSArefPublicKeyLite.sizeof());
        int len = lite ? 256 : 512;
        IKeyPair struct = isPrivate ? (lite ? new DSArefPrivateKeyLite() : new DSArefPrivateKeyEx())
                : (lite ? new DSArefPublicKeyLite() : new DSArefPublicKeyEx());
        decode(struct, data);
        ByteBuffer in = ByteBuffer.wrap(data, 4, data.length - 4);
        BigInteger[] values = new BigInteger[isPrivate ? 5 : 4];
        for (int i = 0; i < values.length; i++) {
            byte[] value = new byte[i == 1 || i == 4 ? 32 : len];
            in.get(value);
            values[i] = new BigInteger(1, value);
        }
        return values;
    }

    private byte[] dsaSign(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        BigInteger[] v = dsaValues(privateKey(DSA, usage, index, f.nextBytes()), true);
        DSASigner signer = new DSASigner();
        signer.init(true, new ParametersWithRandom(new DSAPrivateKeyParameters(v[4], new DSAParameters(v[0], v[1], v[2])),
                hsm.random));
        BigInteger[] rs = signer.generateSignature(f.nextBytes());
        return HSMStandIn.prefixed(concat(KeyStructs.fit(rs[0].toByteArray(), 32), KeyStructs.fit(rs[1].toByteArray(), 32)));
    }

    private byte[] dsaVerify(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        BigInteger[] v = dsaValues(publicKey(DSA, usage, index, f.nextBytes()), false);
        byte[] input = f.nextBytes();
        DSArefSignature signature = decode(new DSArefSignature(), f.nextBytes());
        DSASigner signer = new DSASigner();
        signer.init(false, new DSAPublicKeyParameters(v[3], new DSAParameters(v[0], v[1], v[2])));
        return verified(signer.verifySignature(input, new BigInteger(1, signature.getR()),
                new BigInteger(1, signature.getS())));
    }

    // ---- Ed25519

    private PairKey ed25519Pair() throws HSMError {
        Ed25519PrivateKeyParameters key = new Ed25519PrivateKeyParameters(hsm.random);
        return new PairKey(256, encode(new EdDSArefPublicKey(256, ED25519, key.generatePublicKey().getEncoded())),
                encode(new EdDSArefPrivateKey(256, ED25519, key.getEncoded())));
    }

    private byte[] eddsaSign(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        EdDSArefPrivateKey key = decode(new EdDSArefPrivateKey(), privateKey(EDDSA, usage, index, f.nextBytes()));
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(key.getKey(), 0));
        byte[] input = f.nextBytes();
        signer.update(input, 0, input.length);
        return HSMStandIn.prefixed(signer.generateSignature());
    }

    private byte[] eddsaVerify(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int usage = f.nextInt();
        int index = f.nextInt();
        EdDSArefPublicKey key = decode(new EdDSArefPublicKey(), publicKey(EDDSA, usage, index, f.nextBytes()));
        byte[] input = f.nextBytes();
        byte[] signature = encode(decode(new EdDSArefSignature(), f.nextBytes()));
        Ed25519Signer signer = new Ed25519Signer();
        try {
            signer.init(false, new Ed25519PublicKeyParameters(key.getKey(), 0));
        } catch (RuntimeException e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        signer.update(input, 0, input.length);
        return verified(signer.verifySignature(signature));
    }

    // ---- SM2 points and the V2X derivation

    /**
     * K * A + B: K the given private key, else the private key of the SM2 sign pair at the index
     * (kept by the RSA/SM2 family as a 32-byte scalar or an SM2refPrivateKey encoding), else 1; no B
     * adds nothing.
     */
    private byte[] sm2MultAdd(HSMStandIn.Connection connection, Fields f) throws HSMError {
        int index = f.nextInt();
        byte[] e = f.nextBytes();
        BigInteger k = BigInteger.ONE;
        if (e.length > 0) {
            k = scalarOr(e, null);
        } else if (index > 0) {
            Map<Integer, HeldKey> sm2 = hsm.keys.get(SM2);
            HeldKey key = sm2 == null ? null : sm2.get(2 * index - 1);
            if (key == null) {
                throw new HSMError(HSMStandIn.SDR_KEYNOTEXIST);
            }
            if (key.value == null || key.value.length != 32 && key.value.length != SM2refPrivateKey.sizeof()) {
                throw new HSMError(HSMStandIn.SDR_NOTSUPPORT);
            }
            k = scalarOr(key.value, null);
        }
        ECPoint a = pointOr(f.nextBytes(), null);
        return HSMStandIn.prefixed(sm2Public(a.multiply(k).add(pointOr(f.nextBytes(), null))));
    }

    /** An SM2refPrivateKey or a 32-byte scalar; empty gives the default (null: refused). */
    private static BigInteger scalarOr(byte[] data, BigInteger empty) throws HSMError {
        if (data.length == 0 && empty != null) {
            return empty;
        }
        if (data.length == SM2refPrivateKey.sizeof()) {
            return new BigInteger(1, decode(new SM2refPrivateKey(), data).getD());
        }
        if (data.length != 32) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        return new BigInteger(1, data);
    }

    /** An SM2refPublicKey or x || y; empty gives the default (null: the point at infinity). */
    private static ECPoint pointOr(byte[] data, ECPoint empty) throws HSMError {
        if (data.length == 0) {
            return empty == null ? SM2_CURVE.getCurve().getInfinity() : empty;
        }
        byte[] x;
        byte[] y;
        if (data.length == SM2refPublicKey.sizeof()) {
            SM2refPublicKey key = decode(new SM2refPublicKey(), data);
            x = key.getX();
            y = key.getY();
        } else if (data.length == 64) {
            x = Arrays.copyOf(data, 32);
            y = Arrays.copyOfRange(data, 32, 64);
        } else {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        try {
            return SM2_CURVE.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
        } catch (RuntimeException e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
    }

    private static byte[] sm2Public(ECPoint point) throws HSMError {
        if (point.isInfinity()) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        ECPoint p = point.normalize();
        return encode(new SM2refPublicKey(p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded()));
    }

    private static byte[] sm2Private(BigInteger d) throws HSMError {
        return encode(new SM2refPrivateKey(d.toByteArray()));
    }

    private static BigInteger expansion(byte[] key, int i, int j) {
        SM3Digest sm3 = new SM3Digest();
        byte[] in = concat(key, ByteBuffer.allocate(8).putInt(i).putInt(j).array());
        sm3.update(in, 0, in.length);
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return new BigInteger(1, out).mod(SM2_CURVE.getN());
    }

    private static byte[] raw(ECPoint point) throws HSMError {
        if (point.isInfinity()) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
        ECPoint p = point.normalize();
        return concat(p.getAffineXCoord().getEncoded(), p.getAffineYCoord().getEncoded());
    }

    private static byte[] raw(BigInteger d) {
        return KeyStructs.fit(d.mod(SM2_CURVE.getN()).toByteArray(), 32);
    }

    // ---- helpers

    private static byte[] verified(boolean good) throws HSMError {
        if (!good) {
            throw new HSMError(SDR_VERIFYERR);
        }
        return new byte[0];
    }

    private static <T extends IKeyPair> T decode(T struct, byte[] data) throws HSMError {
        try {
            struct.decode(data);
            return struct;
        } catch (CryptoException | RuntimeException e) {
            throw new HSMError(HSMStandIn.SDR_INARGERR);
        }
    }

    private static byte[] encode(IKeyPair struct) throws HSMError {
        try {
            return struct.encode();
        } catch (CryptoException e) {
            throw new HSMError(HSMStandIn.SDR_UNKNOWERR);
        }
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
