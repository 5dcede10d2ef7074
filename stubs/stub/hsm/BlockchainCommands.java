/*
 * Part of the HSM stand-in (HSMStandIn), registered by VendorCommands: the Blockchain family of
 * HSMCmd. Written from HSMCmd's callers; BouncyCastle does the work.
 *
 * PIN-protected keys: ECDSA key pairs in the ECDSA key slots (key-status type 7; usage 0x80100
 * the signing slot 2i-1, 0x80200 the encryption slot 2i, 0x80000 the key pair of the index, kept
 * in the signing slot) and symmetric keys in the symmetric slots. The curve of a key is its curve
 * type and bits: NIST P secp<bits>r1, NIST K sect<bits>k1, NIST B sect<bits>r1, Brainpool
 * brainpoolP<bits>r1 or t1. A wrong PIN answers SDR_PRKRERR. An imported key pair comes under a
 * symmetric key that an internal RSA pair of RsaSm2Commands opens (see importKeyPair).
 *
 * Signatures are of the hash given, with s at most n/2; mode 1 gives r || s (each as long as the
 * curve order), mode 2 the DER SEQUENCE. BIP32: the symmetric key at the index (for signing, one
 * made with a PIN) is the seed of a secp256k1 master key (HMAC-SHA512 keyed "Bitcoin seed"); the
 * key path is the text of the path, e.g. "m/44'/0'/1" (' or h marks a hardened step). Its public
 * key is answered compressed (33 bytes), or with mod 2 uncompressed (65 bytes).
 */
package stub.hsm;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.HSMCmdCode;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

final class BlockchainCommands {

    static final int SDR_PRKRERR = 0x01000018;

    private static final int ECDSA_KEYS = 7;
    private static final int RSA_KEYS = 4;

    private static final X9ECParameters SECP256K1 = ECNamedCurveTable.getByName("secp256k1");

    /** A PIN-protected ECDSA key pair. */
    static class HeldEC extends HSMStandIn.HeldKey {
        final int curveType;
        final ECDomainParameters domain;
        final BigInteger d;
        volatile byte[] pin;

        HeldEC(int bits, int curveType, ECDomainParameters domain, BigInteger d, byte[] pin) {
            super(bits, BigIntegers.asUnsignedByteArray(d));
            this.curveType = curveType;
            this.domain = domain;
            this.d = d;
            this.pin = pin;
        }
    }

    /** A PIN-protected symmetric key. */
    static class HeldSecret extends HSMStandIn.HeldKey {
        volatile byte[] pin;

        HeldSecret(byte[] value, byte[] pin) {
            super(value.length * 8, value);
            this.pin = pin;
        }
    }

    private final HSMStandIn hsm;

    private BlockchainCommands(HSMStandIn hsm) {
        this.hsm = hsm;
    }

    static void register(HSMStandIn hsm) {
        BlockchainCommands bc = new BlockchainCommands(hsm);
        hsm.register(HSMCmdCode.BC_GENERATE_ECDSA_KEY_PAIR, bc::generateKeyPair);
        hsm.register(HSMCmdCode.BC_GENERATE_KEY, bc::generateKey);
        hsm.register(HSMCmdCode.BC_DELETE_KEY, (c, f) -> {
            int index = f.nextInt();
            bc.secret(index, f.nextBytes());
            hsm.keys.get(HSMStandIn.SYMMETRIC_KEYS).remove(index);
            return new byte[0];
        });
        hsm.register(HSMCmdCode.BC_DELETE_ECDSA_KEY_PAIR, (c, f) -> {
            int index = f.nextInt();
            int[] slots = slots(index, f.nextInt());
            byte[] pin = f.nextBytes();
            bc.held(slots, pin);
            for (int slot : slots) {
                hsm.keys.get(ECDSA_KEYS).remove(slot);
            }
            return new byte[0];
        });
        hsm.register(HSMCmdCode.BC_SET_KEY_ACCESS_RIGHT, bc::setKeyAccessRight);
        hsm.register(HSMCmdCode.BC_IMPORT_ECDSA_KEY_PAIR, bc::importKeyPair);
        hsm.register(HSMCmdCode.BC_ECDSA_SIGN, bc::sign);
        hsm.register(HSMCmdCode.BC_ECDSA_VERIFY, bc::verify);
        hsm.register(HSMCmdCode.BC_BIP_ECDSA_SIGN, (c, f) -> {
            int index = f.nextInt();
            byte[] keyPath = f.nextBytes();
            int mode = f.nextInt();
            byte[] hash = f.nextBytes();
            return HSMStandIn.prefixed(sign(hsm, domain(SECP256K1), bc.bip32(index, keyPath, f.nextBytes()), mode,
                    hash));
        });
        hsm.register(HSMCmdCode.BC_BIP_ECDSA_VERIFY, (c, f) -> {
            BigInteger key = bc.bip32(f.nextInt(), f.nextBytes(), null);
            int mode = f.nextInt();
            byte[] hash = f.nextBytes();
            ECDomainParameters domain = domain(SECP256K1);
            verify(domain, domain.getG().multiply(key), mode, hash, f.nextBytes());
            return new byte[0];
        });
        hsm.register(HSMCmdCode.BC_BIP_GET_ECDSA_PUBLIC_KEY, (c, f) -> HSMStandIn.prefixed(
                SECP256K1.getG().multiply(bc.bip32(f.nextInt(), f.nextBytes(), null)).getEncoded(true)));
        hsm.register(HSMCmdCode.BC_BIP_GET_ECDSA_PUBLIC_KEY_EX, (c, f) -> {
            int index = f.nextInt();
            int mod = f.nextInt();
            BigInteger key = bc.bip32(index, f.nextBytes(), null);
            return HSMStandIn.prefixed(SECP256K1.getG().multiply(key).getEncoded(mod != 2));
        });
    }

    private static HSMStandIn.HSMError error(int code) {
        return new HSMStandIn.HSMError(code);
    }

    private static ECDomainParameters domain(X9ECParameters curve) {
        return new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
    }

    static ECDomainParameters curve(int curveType, int bits) throws HSMStandIn.HSMError {
        String name;
        switch (curveType) {
        case 0:
        case 524289:
            name = "secp" + bits + "r1";
            break;
        case 524290:
            name = "sect" + bits + "k1";
            break;
        case 524291:
            name = "sect" + bits + "r1";
            break;
        case 524292:
            name = "brainpoolP" + bits + "r1";
            break;
        case 524293:
            name = "brainpoolP" + bits + "t1";
            break;
        default:
            throw error(HSMStandIn.SDR_INARGERR);
        }
        X9ECParameters curve = ECNamedCurveTable.getByName(name);
        if (curve == null) {
            throw error(VendorCommands.SDR_ALGNOTSUPPORT);
        }
        return domain(curve);
    }

    /** The slots of a key usage at the index. */
    private static int[] slots(int index, int usage) throws HSMStandIn.HSMError {
        if (index < 1 || index > HSMStandIn.KEY_INDEXES) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        switch (usage) {
        case 0x80000:
            return new int[] { 2 * index - 1, 2 * index };
        case 0x80100:
            return new int[] { 2 * index - 1 };
        case 0x80200:
            return new int[] { 2 * index };
        default:
            throw error(HSMStandIn.SDR_INARGERR);
        }
    }

    private static void checkPin(byte[] held, byte[] given) throws HSMStandIn.HSMError {
        if (!Arrays.equals(held, given)) {
            throw error(SDR_PRKRERR);
        }
    }

    /** The ECDSA key pair in the slot, after its PIN when checkPin; null when absent and !checkPin. */
    private HeldEC ecKey(int slot, byte[] pin, boolean checkPin) throws HSMStandIn.HSMError {
        HSMStandIn.HeldKey key = hsm.keys.get(ECDSA_KEYS).get(slot);
        if (key == null && !checkPin) {
            return null;
        }
        if (!(key instanceof HeldEC)) {
            throw error(HSMStandIn.SDR_KEYNOTEXIST);
        }
        if (checkPin) {
            checkPin(((HeldEC) key).pin, pin);
        }
        return (HeldEC) key;
    }

    /**
     * The symmetric key at the index: with a PIN one made by BC_GENERATE_KEY, after its PIN; with
     * a null PIN any.
     */
    private HSMStandIn.HeldKey secret(int index, byte[] pin) throws HSMStandIn.HSMError {
        HSMStandIn.HeldKey key = hsm.keys.get(HSMStandIn.SYMMETRIC_KEYS).get(index);
        if (key == null || pin != null && !(key instanceof HeldSecret)) {
            throw error(HSMStandIn.SDR_KEYNOTEXIST);
        }
        if (pin != null) {
            checkPin(((HeldSecret) key).pin, pin);
        }
        return key;
    }

    /** [int index][int usage][int bits][int curve type][bytes PIN]. */
    private byte[] generateKeyPair(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        int[] slots = slots(index, fields.nextInt());
        int bits = fields.nextInt();
        int curveType = fields.nextInt();
        ECDomainParameters domain = curve(curveType, bits);
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, domain.getN().subtract(BigInteger.ONE),
                hsm.random);
        hsm.keys.get(ECDSA_KEYS).put(slots[0], new HeldEC(bits, curveType, domain, d, fields.nextBytes()));
        return new byte[0];
    }

    /** [int index][int bits][bytes PIN]. */
    private byte[] generateKey(HSMStandIn.Connection connection, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        int bits = fields.nextInt();
        if (index < 1 || index > HSMStandIn.KEY_INDEXES || bits < 64 || bits % 8 != 0) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        byte[] value = new byte[bits / 8];
        hsm.random.nextBytes(value);
        hsm.keys.get(HSMStandIn.SYMMETRIC_KEYS).put(index, new HeldSecret(value, fields.nextBytes()));
        return new byte[0];
    }

    /** [int index][int usage: 0x80000 the ECDSA key pair, 1 the symmetric key][bytes old PIN][bytes new PIN]. */
    private byte[] setKeyAccessRight(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        int usage = fields.nextInt();
        byte[] oldPin = fields.nextBytes();
        byte[] newPin = fields.nextBytes();
        if (usage == HSMStandIn.SYMMETRIC_KEYS) {
            ((HeldSecret) secret(index, oldPin)).pin = newPin;
            return new byte[0];
        }
        for (HeldEC key : held(slots(index, usage), oldPin)) {
            if (key != null) {
                key.pin = newPin;
            }
        }
        return new byte[0];
    }

    /**
     * [int version][int RSA key index][int RSA usage][int ECDSA key index][int ECDSA usage][bytes
     * PIN][int symmetric algorithm][bytes private key][bytes ECDSArefPublicKey][bytes symmetric key]:
     * the internal RSA pair (sign usage 0x10100 slot 2i-1, else 2i) opens the symmetric key
     * (PKCS#1 v1.5), which opens the private key D (ECB, leading zero bytes allowed); D must match
     * the public key. The pair is stored as generateKeyPair stores it, behind the PIN.
     */
    private byte[] importKeyPair(HSMStandIn.Connection connection, HSMStandIn.Fields fields)
            throws HSMStandIn.HSMError {
        fields.nextInt(); // version
        int rsaIndex = fields.nextInt();
        int rsaSlot = (fields.nextInt() & 0xFFFF) == 0x100 ? 2 * rsaIndex - 1 : 2 * rsaIndex;
        int[] slots = slots(fields.nextInt(), fields.nextInt());
        byte[] pin = fields.nextBytes();
        int symAlg = fields.nextInt();
        byte[] encPrivateKey = fields.nextBytes();
        byte[] publicKey = fields.nextBytes();
        byte[] encSymKey = fields.nextBytes();
        HSMStandIn.HeldKey rsa = hsm.keys.get(RSA_KEYS).get(rsaSlot);
        if (!(rsa instanceof RsaSm2Commands.RsaKey) || ((RsaSm2Commands.RsaKey) rsa).privateKey == null) {
            throw error(HSMStandIn.SDR_KEYNOTEXIST);
        }
        byte[] symKey;
        ECDSArefPublicKey key = new ECDSArefPublicKey();
        try {
            AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
            cipher.init(false, new ParametersWithRandom(((RsaSm2Commands.RsaKey) rsa).privateKey, hsm.random));
            symKey = cipher.processBlock(encSymKey, 0, encSymKey.length);
            key.decode(publicKey);
        } catch (InvalidCipherTextException | CryptoException | RuntimeException e) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        ECDomainParameters domain = curve(key.getCurvetype(), key.getBits());
        BigInteger d = new BigInteger(1, VendorCommands.crypt(false, symAlg, symKey, null, encPrivateKey));
        if (d.signum() == 0 || d.compareTo(domain.getN()) >= 0 || !domain.getG().multiply(d).equals(domain.getCurve()
                .createPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY())))) {
            throw error(VendorCommands.SDR_KEYERR);
        }
        hsm.keys.get(ECDSA_KEYS).put(slots[0], new HeldEC(key.getBits(), key.getCurvetype(), domain, d, pin));
        return new byte[0];
    }

    /** The ECDSA key pairs in the slots (null where empty), after their PIN; at least one must exist. */
    private HeldEC[] held(int[] slots, byte[] pin) throws HSMStandIn.HSMError {
        HeldEC[] held = new HeldEC[slots.length];
        boolean any = false;
        for (int i = 0; i < slots.length; i++) {
            held[i] = ecKey(slots[i], pin, false);
            if (held[i] != null) {
                checkPin(held[i].pin, pin);
                any = true;
            }
        }
        if (!any) {
            throw error(HSMStandIn.SDR_KEYNOTEXIST);
        }
        return held;
    }

    /** BCECDSASignRequest: [int index][int usage][int flag][int mode][bytes ECDSArefPrivateKey][bytes hash][bytes PIN]. */
    private byte[] sign(HSMStandIn.Connection connection, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        int usage = fields.nextInt();
        fields.nextInt(); // flag
        int mode = fields.nextInt();
        byte[] external = fields.nextBytes();
        byte[] hash = fields.nextBytes();
        byte[] pin = fields.nextBytes();
        if (index == 0) {
            ECDSArefPrivateKey key = new ECDSArefPrivateKey();
            try {
                key.decode(external);
            } catch (CryptoException e) {
                throw error(HSMStandIn.SDR_INARGERR);
            }
            return HSMStandIn.prefixed(sign(hsm, curve(key.getCurvetype(), key.getBits()), new BigInteger(1,
                    key.getD()), mode, hash));
        }
        HeldEC key = ecKey(slots(index, usage)[0], pin, true);
        return HSMStandIn.prefixed(sign(hsm, key.domain, key.d, mode, hash));
    }

    /** BCECDSAVerifyRequest: [int index][int usage][int flag][int mode][bytes ECDSArefPublicKey][bytes hash][bytes signature]. */
    private byte[] verify(HSMStandIn.Connection connection, HSMStandIn.Fields fields) throws HSMStandIn.HSMError {
        int index = fields.nextInt();
        int usage = fields.nextInt();
        fields.nextInt(); // flag
        int mode = fields.nextInt();
        byte[] external = fields.nextBytes();
        byte[] hash = fields.nextBytes();
        byte[] signature = fields.nextBytes();
        if (index == 0) {
            ECDSArefPublicKey key = new ECDSArefPublicKey();
            try {
                key.decode(external);
                ECDomainParameters domain = curve(key.getCurvetype(), key.getBits());
                verify(domain, domain.getCurve().createPoint(new BigInteger(1, key.getX()), new BigInteger(1,
                        key.getY())), mode, hash, signature);
            } catch (CryptoException | IllegalArgumentException e) {
                throw error(HSMStandIn.SDR_INARGERR);
            }
        } else {
            HeldEC key = ecKey(slots(index, usage)[0], null, false);
            if (key == null) {
                throw error(HSMStandIn.SDR_KEYNOTEXIST);
            }
            verify(key.domain, key.domain.getG().multiply(key.d), mode, hash, signature);
        }
        return HSMStandIn.ints(0);
    }

    private static byte[] sign(HSMStandIn hsm, ECDomainParameters domain, BigInteger d, int mode, byte[] hash)
            throws HSMStandIn.HSMError {
        if (mode != 1 && mode != 2) {
            throw error(VendorCommands.SDR_ALGMODNOTSUPPORT);
        }
        if (d.signum() <= 0 || d.compareTo(domain.getN()) >= 0) {
            throw error(VendorCommands.SDR_KEYERR);
        }
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, domain), hsm.random));
        BigInteger[] rs = signer.generateSignature(hash);
        BigInteger n = domain.getN();
        BigInteger s = rs[1].compareTo(n.shiftRight(1)) > 0 ? n.subtract(rs[1]) : rs[1];
        if (mode == 2) {
            try {
                return new DERSequence(new ASN1Integer[] { new ASN1Integer(rs[0]), new ASN1Integer(s) }).getEncoded();
            } catch (IOException e) {
                throw error(HSMStandIn.SDR_UNKNOWERR);
            }
        }
        int length = BigIntegers.getUnsignedByteLength(n);
        byte[] out = new byte[2 * length];
        BigIntegers.asUnsignedByteArray(rs[0], out, 0, length);
        BigIntegers.asUnsignedByteArray(s, out, length, length);
        return out;
    }

    private static void verify(ECDomainParameters domain, ECPoint q, int mode, byte[] hash, byte[] signature)
            throws HSMStandIn.HSMError {
        BigInteger r;
        BigInteger s;
        try {
            if (mode == 2) {
                ASN1Sequence sequence = ASN1Sequence.getInstance(signature);
                r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
                s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();
            } else if (mode == 1 && signature.length % 2 == 0) {
                int half = signature.length / 2;
                r = new BigInteger(1, Arrays.copyOf(signature, half));
                s = new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length));
            } else {
                throw error(VendorCommands.SDR_ALGMODNOTSUPPORT);
            }
        } catch (IllegalArgumentException e) {
            throw error(VendorCommands.SDR_VERIFYERR);
        }
        ECDSASigner verifier = new ECDSASigner();
        verifier.init(false, new ECPublicKeyParameters(q, domain));
        if (!verifier.verifySignature(hash, r, s)) {
            throw error(VendorCommands.SDR_VERIFYERR);
        }
    }

    /** The BIP32 private key at the path from the seed at the index (after the seed's PIN unless pin is null). */
    private BigInteger bip32(int index, byte[] keyPath, byte[] pin) throws HSMStandIn.HSMError {
        byte[] seed = secret(index, pin).value;
        byte[] i = hmac("Bitcoin seed".getBytes(StandardCharsets.US_ASCII), seed);
        BigInteger n = SECP256K1.getN();
        BigInteger key = new BigInteger(1, Arrays.copyOf(i, 32));
        byte[] chainCode = Arrays.copyOfRange(i, 32, 64);
        String[] steps = new String(keyPath, StandardCharsets.US_ASCII).trim().split("/");
        if (!"m".equals(steps[0])) {
            throw error(HSMStandIn.SDR_INARGERR);
        }
        for (int k = 1; k < steps.length; k++) {
            String step = steps[k];
            boolean hardened = step.endsWith("'") || step.endsWith("h") || step.endsWith("H");
            long number;
            try {
                number = Long.parseLong(hardened ? step.substring(0, step.length() - 1) : step);
            } catch (NumberFormatException e) {
                throw error(HSMStandIn.SDR_INARGERR);
            }
            if (number < 0 || number >= 0x80000000L) {
                throw error(HSMStandIn.SDR_INARGERR);
            }
            byte[] data = new byte[37];
            if (hardened) {
                BigIntegers.asUnsignedByteArray(key, data, 1, 32);
                number |= 0x80000000L;
            } else {
                System.arraycopy(SECP256K1.getG().multiply(key).getEncoded(true), 0, data, 0, 33);
            }
            data[33] = (byte) (number >>> 24);
            data[34] = (byte) (number >>> 16);
            data[35] = (byte) (number >>> 8);
            data[36] = (byte) number;
            i = hmac(chainCode, data);
            BigInteger left = new BigInteger(1, Arrays.copyOf(i, 32));
            key = left.add(key).mod(n);
            if (left.compareTo(n) >= 0 || key.signum() == 0) {
                throw error(VendorCommands.SDR_KEYERR);
            }
            chainCode = Arrays.copyOfRange(i, 32, 64);
        }
        return key;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        HMac mac = new HMac(new SHA512Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[64];
        mac.doFinal(out, 0);
        return out;
    }
}
