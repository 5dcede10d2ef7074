/*
 * Part of the HSM stand-in (HSMStandIn): the RSA and SM2 commands. Key pairs are kept by key index
 * and usage in key-status types 4 (RSA) and 3 (SM2), the sign pair of index n in slot 2n-1 and the
 * encryption pair in slot 2n; RSA pairs imported by label take both slots of the lowest free index.
 * The work is done with BouncyCastle: raw RSA on one modulus-long block, SM2 signatures of a
 * 32-byte digest, SM2 encryption with SM3 (C1C3C2), SM2 key agreement.
 */
package stub.hsm;

import static stub.hsm.HSMStandIn.KEY_INDEXES;
import static stub.hsm.HSMStandIn.SDR_INARGERR;
import static stub.hsm.HSMStandIn.SDR_KEYNOTEXIST;
import static stub.hsm.HSMStandIn.SDR_NOBUFFER;
import static stub.hsm.HSMStandIn.SDR_NOTSUPPORT;
import static stub.hsm.HSMStandIn.ints;
import static stub.hsm.HSMStandIn.labelKey;
import static stub.hsm.HSMStandIn.prefixed;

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

import java.math.BigInteger;
import java.security.SecureRandom;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.agreement.SM2KeyExchange;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePrivateParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePublicParameters;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import stub.hsm.HSMStandIn.HSMError;

final class RsaSm2Commands {

    /** Algorithm ids; a key usage is the id plus 0x100 (sign) or another usage (encrypt). */
    private static final int RSA = 0x00010000;
    private static final int SM2 = 0x00020000;
    private static final int SIGN = 0x0100;
    private static final int SM2_ENC = SM2 | 0x0400;

    /** Key-status types and the label key type of RSA pairs. */
    private static final int RSA_KEYS = 4;
    private static final int SM2_KEYS = 3;
    private static final int RSA_LABELS = 2;

    private static final int SDR_VERIFYERR = 0x0100000E;
    private static final int SDR_ENCDATAERR = 0x01000016;

    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    static final class RsaKey extends HSMStandIn.HeldKey {
        final RSAKeyParameters publicKey;
        /** null when only the public key was imported. */
        final RSAKeyParameters privateKey;

        RsaKey(RSAKeyParameters publicKey, RSAKeyParameters privateKey) {
            super(publicKey.getModulus().bitLength(), null);
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }
    }

    /** value is the 32-byte private key, as the other families of the stand-in read an SM2 pair. */
    static final class Sm2Key extends HSMStandIn.HeldKey {
        final ECPublicKeyParameters publicKey;
        final ECPrivateKeyParameters privateKey;

        /** value holds the 32-byte private key, which the other families read. */
        Sm2Key(ECPublicKeyParameters publicKey, ECPrivateKeyParameters privateKey) {
            super(256, privateKey == null ? null : BigIntegers.asUnsignedByteArray(32, privateKey.getD()));
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }
    }

    private final HSMStandIn hsm;

    private RsaSm2Commands(HSMStandIn hsm) {
        this.hsm = hsm;
    }

    static void register(HSMStandIn hsm) {
        RsaSm2Commands c = new RsaSm2Commands(hsm);
        hsm.register(HSMCmdCode.GENERATE_EXTERNAL_KEY_PAIR, (connection, f) -> {
            int keySize = f.nextInt();
            return c.encodePair(c.generate(family(f.nextInt()), keySize, 65537));
        });
        hsm.register(HSMCmdCode.GENERATE_RSA_KEY_PAIR_EX, (connection, f) -> {
            int keySize = f.nextInt();
            int exponent = f.nextInt();
            if (exponent != 3 && exponent != 65537) {
                throw new HSMError(SDR_INARGERR);
            }
            return c.encodePair(c.generate(RSA, keySize, exponent));
        });
        hsm.register(HSMCmdCode.GENERATE_INTERNAL_KEY_PAIR, (connection, f) -> {
            int keySize = f.nextInt();
            int family = family(f.nextInt());
            int slot = slot(f.nextInt());
            c.held(family).put(slot, c.generate(family, keySize, 65537));
            return new byte[0];
        });
        hsm.register(HSMCmdCode.IMPORT_KEY_PAIR, (connection, f) -> {
            int family = family(f.nextInt());
            int slot = slot(f.nextInt());
            f.nextInt(); // bits, as the key says
            c.held(family).put(slot, key(family, f.nextBytes(), f.nextBytes()));
            return new byte[0];
        });
        hsm.register(HSMCmdCode.SYNC_IMPORT_KEY_PAIR, (connection, f) -> {
            int usage = f.nextInt();
            int family = family(usage);
            int keyIndex = f.nextInt();
            int slot = slot(keyIndex, usage);
            f.nextInt(); // bits
            c.held(family).put(slot, key(family, f.nextBytes(), f.nextBytes()));
            return prefixed(ints(keyIndex),
                    InetAddress.getLoopbackAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
        });
        hsm.register(HSMCmdCode.EXPORT_PUBLIC_KEY, (connection, f) -> {
            int keyIndex = f.nextInt();
            int usage = f.nextInt();
            return prefixed(encodePublic(c.stored(family(usage), slot(keyIndex, usage))));
        });
        hsm.register(HSMCmdCode.DELETE_KEY_PAIR, (connection, f) -> {
            int usage = f.nextInt();
            if (c.held(family(usage)).remove(slot(f.nextInt(), usage)) == null) {
                throw new HSMError(SDR_KEYNOTEXIST);
            }
            return new byte[0];
        });
        hsm.register(HSMCmdCode.RSA_PUBLIC_KEY_OPERATION, (connection, f) -> {
            RsaKey key = c.rsaKey(f);
            return prefixed(c.rsa(key.publicKey, f.nextBytes()));
        });
        hsm.register(HSMCmdCode.RSA_PRIVATE_KEY_OPERATION, (connection, f) -> {
            RsaKey key = c.rsaKey(f);
            return prefixed(c.rsa(key.privateKey, f.nextBytes()));
        });
        c.registerLabels();
        c.registerSm2();
    }

    /** The RSA commands by label (label key type 2); only RSA pairs are kept by label. */
    private void registerLabels() {
        hsm.register(HSMCmdCode.IMPORT_KEY_PAIR_BY_LABEL, (connection, f) -> {
            byte[] name = f.nextBytes();
            f.nextInt(); // bits
            RsaKey key = (RsaKey) key(RSA, f.nextBytes(), f.nextBytes());
            Map<Integer, HSMStandIn.HeldKey> held = held(RSA);
            synchronized (held) {
                HSMStandIn.Label label = hsm.labels.get(labelKey(RSA_LABELS, name));
                int index = label == null ? 0 : label.index;
                for (int i = 1; index == 0 && i <= KEY_INDEXES; i++) {
                    if (!held.containsKey(2 * i - 1) && !held.containsKey(2 * i)) {
                        index = i;
                    }
                }
                if (index == 0) {
                    throw new HSMError(SDR_NOBUFFER);
                }
                held.put(2 * index - 1, key);
                held.put(2 * index, key);
                hsm.labels.put(labelKey(RSA_LABELS, name), new HSMStandIn.Label(index, RSA, name));
            }
            return new byte[0];
        });
        hsm.register(HSMCmdCode.EXPORT_PUBLIC_KEY_BY_LABEL,
                (connection, f) -> prefixed(encodePublic(labelled(f.nextBytes()))));
        hsm.register(HSMCmdCode.DELETE_KEY_PAIR_BY_LABEL, (connection, f) -> {
            HSMStandIn.Label label = hsm.labels.remove(labelKey(RSA_LABELS, f.nextBytes()));
            if (label == null) {
                throw new HSMError(SDR_KEYNOTEXIST);
            }
            held(RSA).remove(2 * label.index - 1);
            held(RSA).remove(2 * label.index);
            return new byte[0];
        });
        hsm.register(HSMCmdCode.RSA_PUBLIC_KEY_OPERATION_BY_LABEL, (connection, f) -> {
            RsaKey key = labelled(f.nextBytes());
            return prefixed(rsa(key.publicKey, f.nextBytes()));
        });
        hsm.register(HSMCmdCode.RSA_PRIVATE_KEY_OPERATION_BY_LABEL, (connection, f) -> {
            RsaKey key = labelled(f.nextBytes());
            return prefixed(rsa(key.privateKey, f.nextBytes()));
        });
    }

    /** The SM2 commands: fields key usage, key index, a key (empty for the stored one), ... */
    private void registerSm2() {
        hsm.register(HSMCmdCode.SM2_ENCRYPT, (connection, f) -> {
            ECPublicKeyParameters key = sm2Key(f, true).publicKey;
            byte[] input = f.nextBytes();
            if (input.length == 0) {
                throw new HSMError(SDR_INARGERR);
            }
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(key, hsm.random));
            byte[] c = sm2(engine, input);
            // 04 x y C3 C2
            return prefixed(encode(new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
                    Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97))));
        });
        hsm.register(HSMCmdCode.SM2_DECRYPT, (connection, f) -> {
            ECPrivateKeyParameters key = sm2Key(f, false).privateKey;
            SM2refCipher cipher = decode(new SM2refCipher(), f.nextBytes());
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, key);
            byte[] c = new byte[97 + cipher.getCLength()];
            c[0] = 4;
            System.arraycopy(cipher.getX(), 0, c, 1, 32);
            System.arraycopy(cipher.getY(), 0, c, 33, 32);
            System.arraycopy(cipher.getM(), 0, c, 65, 32);
            System.arraycopy(cipher.getC(), 0, c, 97, cipher.getCLength());
            return prefixed(sm2(engine, c));
        });
        hsm.register(HSMCmdCode.SM2_SIGN, (connection, f) -> {
            ECPrivateKeyParameters key = sm2Key(f, false).privateKey;
            return prefixed(sm2Sign(key.getD(), BigIntegers.asUnsignedByteArray(32, digest(f.nextBytes())), hsm.random));
        });
        hsm.register(HSMCmdCode.SM2_VERIFY, (connection, f) -> {
            ECPublicKeyParameters key = sm2Key(f, true).publicKey;
            BigInteger e = digest(f.nextBytes());
            SM2refSignature signature = decode(new SM2refSignature(), f.nextBytes());
            if (!verify(key.getQ(), e, new BigInteger(1, signature.getR()), new BigInteger(1, signature.getS()))) {
                throw new HSMError(SDR_VERIFYERR);
            }
            return new byte[0];
        });
        // flag 1: initiator, 0: responder; the own static key is the encryption pair of the index
        hsm.register(HSMCmdCode.SM2_KEY_AGREEMENT, (connection, f) -> {
            boolean initiator = f.nextInt() != 0;
            Sm2Key own = (Sm2Key) stored(SM2, slot(f.nextInt(), SM2_ENC));
            f.nextBytes(); // own temporary public key, from the private one
            ECPrivateKeyParameters ownTmp = ((Sm2Key) key(SM2, new byte[0], f.nextBytes())).privateKey;
            ECPublicKeyParameters opPub = sm2Public(f.nextBytes());
            ECPublicKeyParameters opTmp = sm2Public(f.nextBytes());
            int keyBits = f.nextInt();
            byte[] ownId = f.nextBytes();
            byte[] opId = f.nextBytes();
            if (keyBits < 1 || keyBits > 8 * 1024) {
                throw new HSMError(SDR_INARGERR);
            }
            SM2KeyExchange exchange = new SM2KeyExchange();
            exchange.init(new ParametersWithID(
                    new SM2KeyExchangePrivateParameters(initiator, own.privateKey, ownTmp), ownId));
            return prefixed(exchange.calculateKey(keyBits,
                    new ParametersWithID(new SM2KeyExchangePublicParameters(opPub, opTmp), opId)));
        });
    }

    // ---- keys

    /** RSA or SM2 for an algorithm id or key usage; for any other the command is another family's. */
    private static int family(int algIdOrUsage) throws HSMError {
        int family = algIdOrUsage & 0xFFFF0000;
        if (family != RSA && family != SM2) {
            throw new HSMError(SDR_NOTSUPPORT);
        }
        return family;
    }

    private static int slot(int slot) throws HSMError {
        if (slot < 1 || slot > 2 * KEY_INDEXES) {
            throw new HSMError(SDR_INARGERR);
        }
        return slot;
    }

    /** Slot 2n-1 of index n for the sign usage, 2n for the others. */
    static int slot(int keyIndex, int usage) throws HSMError {
        if (keyIndex < 1 || keyIndex > KEY_INDEXES) {
            throw new HSMError(SDR_INARGERR);
        }
        return (usage & 0xFFFF) == SIGN ? 2 * keyIndex - 1 : 2 * keyIndex;
    }

    private Map<Integer, HSMStandIn.HeldKey> held(int family) {
        return hsm.keys.get(family == RSA ? RSA_KEYS : SM2_KEYS);
    }

    private HSMStandIn.HeldKey stored(int family, int slot) throws HSMError {
        HSMStandIn.HeldKey key = held(family).get(slot);
        if (key == null) {
            throw new HSMError(SDR_KEYNOTEXIST);
        }
        return key;
    }

    /** Fields [key index][key usage][key]: the key given, or the stored one when it is empty. */
    private RsaKey rsaKey(HSMStandIn.Fields f) throws HSMError {
        int keyIndex = f.nextInt();
        int usage = f.nextInt();
        byte[] key = f.nextBytes();
        if (key.length > 0) {
            return key.length == RSArefPublicKeyLite.sizeof() || key.length == RSArefPublicKeyEx.sizeof()
                    ? new RsaKey(rsaPublic(key), null) : (RsaKey) key(RSA, new byte[0], key);
        }
        if (family(usage) != RSA) {
            throw new HSMError(SDR_INARGERR);
        }
        return (RsaKey) stored(RSA, slot(keyIndex, usage));
    }

    /** Fields [key usage][key index][key]: the key given, or the stored one when it is empty. */
    private Sm2Key sm2Key(HSMStandIn.Fields f, boolean isPublic) throws HSMError {
        int usage = f.nextInt();
        int keyIndex = f.nextInt();
        byte[] key = f.nextBytes();
        if (key.length > 0) {
            return isPublic ? new Sm2Key(sm2Public(key), null) : (Sm2Key) key(SM2, new byte[0], key);
        }
        if (family(usage) != SM2) {
            throw new HSMError(SDR_INARGERR);
        }
        return (Sm2Key) stored(SM2, slot(keyIndex, usage));
    }

    private RsaKey labelled(byte[] name) throws HSMError {
        HSMStandIn.Label label = hsm.labels.get(labelKey(RSA_LABELS, name));
        if (label == null) {
            throw new HSMError(SDR_KEYNOTEXIST);
        }
        return (RsaKey) stored(RSA, 2 * label.index - 1);
    }

    private HSMStandIn.HeldKey generate(int family, int keySize, int exponent) throws HSMError {
        if (family == SM2) {
            if (keySize != 256) {
                throw new HSMError(SDR_INARGERR);
            }
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(SM2_DOMAIN, hsm.random));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            return new Sm2Key((ECPublicKeyParameters) pair.getPublic(), (ECPrivateKeyParameters) pair.getPrivate());
        }
        if (keySize < 1024 || keySize > 4096 || keySize % 64 != 0) {
            throw new HSMError(SDR_INARGERR);
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(exponent), hsm.random, keySize, 100));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        return new RsaKey((RSAKeyParameters) pair.getPublic(), (RSAKeyParameters) pair.getPrivate());
    }

    /** A key pair from its structures; an RSA private key may be empty. */
    private static HSMStandIn.HeldKey key(int family, byte[] publicKey, byte[] privateKey) throws HSMError {
        if (family == SM2) {
            SM2refPrivateKey d = decode(new SM2refPrivateKey(), privateKey);
            ECPrivateKeyParameters priv = new ECPrivateKeyParameters(new BigInteger(1, d.getD()), SM2_DOMAIN);
            return new Sm2Key(publicKey.length == 0 ? null : sm2Public(publicKey), priv);
        }
        RSAKeyParameters priv = null;
        if (privateKey.length > 0) {
            int len = privateKey.length == RSArefPrivateKeyLite.sizeof() ? 256 : 512;
            if (len == 512 && privateKey.length != RSArefPrivateKeyEx.sizeof()) {
                throw new HSMError(SDR_INARGERR);
            }
            BigInteger[] v = new BigInteger[8];
            for (int i = 0, pos = 4; i < v.length; pos += i < 3 ? len : len / 2, i++) {
                v[i] = new BigInteger(1, Arrays.copyOfRange(privateKey, pos, pos + (i < 3 ? len : len / 2)));
            }
            priv = v[3].signum() == 0 ? new RSAKeyParameters(true, v[0], v[2])
                    : new RSAPrivateCrtKeyParameters(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
            if (publicKey.length == 0) {
                return new RsaKey(new RSAKeyParameters(false, v[0], v[1]), priv);
            }
        }
        return new RsaKey(rsaPublic(publicKey), priv);
    }

    /** bits(4) m[len] e[len], len 256 or 512. */
    private static RSAKeyParameters rsaPublic(byte[] data) throws HSMError {
        int len = data.length == RSArefPublicKeyLite.sizeof() ? 256 : 512;
        if (len == 512 && data.length != RSArefPublicKeyEx.sizeof()) {
            throw new HSMError(SDR_INARGERR);
        }
        BigInteger m = new BigInteger(1, Arrays.copyOfRange(data, 4, 4 + len));
        if (m.signum() == 0) {
            throw new HSMError(SDR_INARGERR);
        }
        return new RSAKeyParameters(false, m, new BigInteger(1, Arrays.copyOfRange(data, 4 + len, 4 + 2 * len)));
    }

    private static ECPublicKeyParameters sm2Public(byte[] data) throws HSMError {
        SM2refPublicKey key = decode(new SM2refPublicKey(), data);
        try {
            ECPoint q = SM2_DOMAIN.getCurve().validatePoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()));
            return new ECPublicKeyParameters(q, SM2_DOMAIN);
        } catch (IllegalArgumentException e) {
            throw new HSMError(SDR_INARGERR);
        }
    }

    static byte[] encodePublic(HSMStandIn.HeldKey key) throws HSMError {
        if (key instanceof Sm2Key) {
            ECPoint q = ((Sm2Key) key).publicKey.getQ().normalize();
            return encode(new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()));
        }
        RSAKeyParameters k = ((RsaKey) key).publicKey;
        byte[] m = k.getModulus().toByteArray();
        byte[] e = k.getExponent().toByteArray();
        return encode(key.bits <= 2048 ? new RSArefPublicKeyLite(key.bits, m, e) : new RSArefPublicKeyEx(key.bits, m, e));
    }

    /** Answers public key, private key. */
    private byte[] encodePair(HSMStandIn.HeldKey key) throws HSMError {
        if (key instanceof Sm2Key) {
            return prefixed(encodePublic(key),
                    encode(new SM2refPrivateKey(((Sm2Key) key).privateKey.getD().toByteArray())));
        }
        RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) ((RsaKey) key).privateKey;
        byte[][] prime = { k.getP().toByteArray(), k.getQ().toByteArray() };
        byte[][] pexp = { k.getDP().toByteArray(), k.getDQ().toByteArray() };
        byte[] m = k.getModulus().toByteArray();
        byte[] e = k.getPublicExponent().toByteArray();
        byte[] d = k.getExponent().toByteArray();
        byte[] coef = k.getQInv().toByteArray();
        return prefixed(encodePublic(key), encode(key.bits <= 2048
                ? new RSArefPrivateKeyLite(key.bits, m, e, d, prime, pexp, coef)
                : new RSArefPrivateKeyEx(key.bits, m, e, d, prime, pexp, coef)));
    }

    private static byte[] encode(IKeyPair struct) throws HSMError {
        try {
            return struct.encode();
        } catch (com.quatetix.devicev4.api.CryptoException e) {
            throw new HSMError(SDR_INARGERR);
        }
    }

    private static <T extends IKeyPair> T decode(T struct, byte[] data) throws HSMError {
        try {
            struct.decode(data);
            return struct;
        } catch (com.quatetix.devicev4.api.CryptoException e) {
            throw new HSMError(SDR_INARGERR);
        }
    }

    // ---- work

    /** Raw RSA on one block as long as the modulus and below it; the answer is as long. */
    private byte[] rsa(RSAKeyParameters key, byte[] data) throws HSMError {
        if (key == null) {
            throw new HSMError(SDR_KEYNOTEXIST);
        }
        int length = (key.getModulus().bitLength() + 7) / 8;
        if (data.length != length || new BigInteger(1, data).compareTo(key.getModulus()) >= 0) {
            throw new HSMError(SDR_INARGERR);
        }
        RSABlindedEngine engine = new RSABlindedEngine();
        engine.init(true, new ParametersWithRandom(key, hsm.random));
        return BigIntegers.asUnsignedByteArray(length, new BigInteger(1, engine.processBlock(data, 0, data.length)));
    }

    private static byte[] sm2(SM2Engine engine, byte[] input) throws HSMError {
        try {
            return engine.processBlock(input, 0, input.length);
        } catch (CryptoException | RuntimeException e) {
            throw new HSMError(SDR_ENCDATAERR);
        }
    }

    /** The 32-byte digest e that an SM2 signature signs. */
    private static BigInteger digest(byte[] e) throws HSMError {
        if (e.length != 32) {
            throw new HSMError(SDR_INARGERR);
        }
        return new BigInteger(1, e);
    }

    /** SM2 signature of the 32-byte digest e, as SM2refSignature: r = (e + x1) mod n with (x1, y1) = kG, s = (1 + d)^-1 (k - rd) mod n. */
    static byte[] sm2Sign(BigInteger d, byte[] digest, SecureRandom random) throws HSMError {
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger e = new BigInteger(1, digest);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
            BigInteger x1 = SM2_DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return encode(new SM2refSignature(BigIntegers.asUnsignedByteArray(32, r),
                        BigIntegers.asUnsignedByteArray(32, s)));
            }
        }
    }

    /** r and s in [1, n-1], t = r + s mod n not 0, and (e + x1) mod n = r with (x1, y1) = sG + tQ. */
    private static boolean verify(ECPoint q, BigInteger e, BigInteger r, BigInteger s) {
        BigInteger n = SM2_DOMAIN.getN();
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2_DOMAIN.getG(), s, q, t).normalize();
        return !p.isInfinity() && e.add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }
}
