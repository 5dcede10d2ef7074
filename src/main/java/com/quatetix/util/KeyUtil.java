/*
 * Converts keys between formats. SM2 JCE keys are built from coordinates, and BouncyCastle EC keys
 * from a device curve type. DER keys in X.509, PKCS#8, or bare PKCS#1 or SEC1 form are parsed with
 * BouncyCastle ASN.1 classes into the device ref structures. RSA and EC parsers first try the
 * wrapped form and fall back to the bare one when parsing throws. SM2 coordinates are padded to
 * exactly 32 bytes, while RSA and ECDSA values only lose a leading sign byte through unsigned.
 */
package com.quatetix.util;

import com.quatetix.asn1.pkcs.SM2PublicKeyStructure;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.gb.struct.key.IRSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPrivateKeyLite;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyEx;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.jcajce.provider.asymmetric.ec.ECUtils;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PrivateKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PublicKey;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECPoint;

/**
 * Key conversions: SM2 JCE keys from coordinates, and DER keys (X.509 / PKCS#8, or PKCS#1 for RSA)
 * to the device key structures.
 */
public class KeyUtil {

    /**
     * Each byte array is read as an unsigned big-endian value, so a leading 0x00 or a short array
     * gives the same number; the key size is always passed as 256.
     */
    public static JCESM2PrivateKey getSM2PrivateKey(byte[] x, byte[] y, byte[] d) {
        BigInteger bx = BigIntegerUitl.toPositiveInteger(x);
        BigInteger by = BigIntegerUitl.toPositiveInteger(y);
        return new JCESM2PrivateKey(new SM2PrivateKeyParameters(null, 256, bx, by, BigIntegerUitl.toPositiveInteger(d)),
                new SM2KeyParameters(256, false, bx, by));
    }

    /**
     * Builds the public point from unsigned x and y, so a coordinate with its high bit set stays
     * positive.
     */
    public static JCESM2PublicKey getSM2PubicKey(byte[] x, byte[] y) {
        return new JCESM2PublicKey(new SM2PublicKeyStructure(
                new ECPoint(BigIntegerUitl.toPositiveInteger(x), BigIntegerUitl.toPositiveInteger(y))));
    }

    /**
     * Same as the byte[] overload but takes the values directly, so negative BigIntegers are
     * passed through unchanged.
     */
    public static JCESM2PrivateKey getSM2PrivateKey(BigInteger x, BigInteger y, BigInteger d) {
        return new JCESM2PrivateKey(new SM2PrivateKeyParameters(null, 256, x, y, d), new SM2KeyParameters(256, false, x, y));
    }

    public static JCESM2PublicKey getSM2PublicKey(BigInteger x, BigInteger y) {
        return new JCESM2PublicKey(new SM2PublicKeyStructure(new ECPoint(x, y)));
    }

    /**
     * A PKCS#8-encodable EC private key on the named curve of the device's curve type and bits.
     */
    public static PrivateKey getECDSAPrivateKey(int bits, int curveType, BigInteger d) {
        // The curve name comes from ECUtils for this curve type and bit length and is looked up in
        // BouncyCastle's named-curve table.
        ECNamedCurveParameterSpec spec = org.bouncycastle.jce.ECNamedCurveTable.getParameterSpec(ECUtils.getCurveTypeName(curveType, bits));
        return new BCECPrivateKey("EC", new ECPrivateKeySpec(d, spec), BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * An X.509-encodable EC public key; x and y are big-endian, a leading sign byte allowed.
     */
    public static PublicKey getECDSAPublicKey(int bits, int curveType, byte[] x, byte[] y) {
        ECNamedCurveParameterSpec spec = org.bouncycastle.jce.ECNamedCurveTable.getParameterSpec(ECUtils.getCurveTypeName(curveType, bits));
        // The point is created on the named curve, and the key is bound to that spec, so it
        // encodes with the curve name.
        return new BCECPublicKey("EC", new ECPublicKeySpec(
                spec.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y)), spec), BouncyCastleProvider.CONFIGURATION);
    }

    public static IRSArefPublicKey transRSAPubKeyDER2GM(byte[] der) {
        RSAPublicKey key;
        // First tries an X.509 SubjectPublicKeyInfo; if that fails, the bytes are read as a bare
        // PKCS#1 RSAPublicKey.
        try {
            key = RSAPublicKey.getInstance(SubjectPublicKeyInfo.getInstance(der).parsePublicKey());
        } catch (Exception e) {
            key = RSAPublicKey.getInstance(der);
        }
        // The bit length of the modulus, for example 2048 for a 256-byte modulus, decides which
        // structure is built.
        int bits = key.getModulus().bitLength();
        // toByteArray gives 257 bytes for a 2048-bit modulus because of a 0x00 sign byte; unsigned
        // trims it back to 256.
        byte[] m = unsigned(key.getModulus());
        byte[] e = unsigned(key.getPublicExponent());
        // Moduli of up to 2048 bits use the Lite structure; larger ones, such as 3072 or 4096
        // bits, use Ex.
        return bits <= 2048 ? new RSArefPublicKeyLite(bits, m, e) : new RSArefPublicKeyEx(bits, m, e);
    }

    public static IRSArefPrivateKey transRSAPriKeyDER2GM(byte[] der) {
        RSAPrivateKey key;
        try {
            // PKCS#8 first, then bare PKCS#1, mirroring the public-key parser.
            key = RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(der).parsePrivateKey());
        } catch (Exception e) {
            key = RSAPrivateKey.getInstance(der);
        }
        int bits = key.getModulus().bitLength();
        // The CRT primes and exponents are passed as two-element arrays, p then q, each without a
        // sign byte.
        byte[][] prime = { unsigned(key.getPrime1()), unsigned(key.getPrime2()) };
        byte[][] pexp = { unsigned(key.getExponent1()), unsigned(key.getExponent2()) };
        byte[] m = unsigned(key.getModulus());
        byte[] e = unsigned(key.getPublicExponent());
        byte[] d = unsigned(key.getPrivateExponent());
        byte[] coef = unsigned(key.getCoefficient());
        // The same 2048-bit threshold as for public keys picks the Lite or Ex private structure.
        return bits <= 2048 ? new RSArefPrivateKeyLite(bits, m, e, d, prime, pexp, coef)
                : new RSArefPrivateKeyEx(bits, m, e, d, prime, pexp, coef);
    }

    public static SM2refPublicKey sm2PubKeyDER2GM(byte[] der) {
        // Accepts only X.509 SubjectPublicKeyInfo; the bit string is parsed as an SM2 point.
        ECPoint q = new SM2PublicKeyStructure(SubjectPublicKeyInfo.getInstance(der).getPublicKeyData()).getQ();
        // Each coordinate becomes exactly 32 bytes. A 33-byte toByteArray result with a sign byte
        // keeps its low 32 bytes, and a shorter one is zero-padded in front.
        return new SM2refPublicKey(BigIntegerUitl.asUnsigned32ByteArray(q.getAffineX()),
                BigIntegerUitl.asUnsigned32ByteArray(q.getAffineY()));
    }

    public static SM2refPrivateKey sm2PriKeyDER2GM(byte[] der) {
        // Accepts PKCS#8 or bare SEC1 DER, and the scalar d is padded or trimmed to 32 bytes.
        return new SM2refPrivateKey(BigIntegerUitl.asUnsigned32ByteArray(getECPrivateKey(der).getKey()));
    }

    public static ECDSArefPublicKey transECDSAPublicKeyDER2GM(byte[] der) {
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(der);
        // The algorithm parameters must be a named-curve OID; explicit curve parameters are not
        // accepted by this getInstance call.
        ASN1ObjectIdentifier curve = ASN1ObjectIdentifier.getInstance(info.getAlgorithm().getParameters());
        X9ECParameters x9 = ECNamedCurveTable.getByOID(curve);
        // decodePoint takes the compressed or uncompressed encoding, and normalize yields affine
        // coordinates for the structure.
        org.bouncycastle.math.ec.ECPoint q = x9.getCurve().decodePoint(info.getPublicKeyData().getOctets()).normalize();
        // The field size, for example 256 for a P-256 key, is the bit count; the coordinates are
        // minimal big-endian and not padded to it.
        return new ECDSArefPublicKey(x9.getCurve().getFieldSize(), getCurveType(curve),
                unsigned(q.getAffineXCoord().toBigInteger()), unsigned(q.getAffineYCoord().toBigInteger()));
    }

    public static ECDSArefPrivateKey transECDSAPrivateKeyDER2GM(byte[] der) {
        // Reads the curve from the PKCS#8 algorithm identifier, so this method needs PKCS#8 even
        // though getECPrivateKey also accepts SEC1.
        AlgorithmIdentifier algId = PrivateKeyInfo.getInstance(der).getPrivateKeyAlgorithm();
        ASN1ObjectIdentifier curve = ASN1ObjectIdentifier.getInstance(algId.getParameters());
        X9ECParameters x9 = ECNamedCurveTable.getByOID(curve);
        return new ECDSArefPrivateKey(x9.getCurve().getFieldSize(), getCurveType(curve),
                unsigned(getECPrivateKey(der).getKey()));
    }

    /**
     * Tries PKCS#8 first, then a bare SEC1 ECPrivateKey sequence.
     */
    private static ECPrivateKey getECPrivateKey(byte[] der) {
        try {
            return ECPrivateKey.getInstance(PrivateKeyInfo.getInstance(der).parsePrivateKey());
        } catch (Exception e) {
            return ECPrivateKey.getInstance(ASN1Sequence.getInstance(der));
        }
    }

    /**
     * Device curve types (see ECDSArefPublicKey): 524289 NIST P, 524290 NIST K, 524291 NIST B,
     * 524292 Brainpool r1, 524293 Brainpool t1.
     */
    public static int getCurveType(ASN1ObjectIdentifier curve) {
        // A null name means the OID is not in BouncyCastle's named-curve table, so no device type
        // can be chosen.
        String name = ECNamedCurveTable.getName(curve);
        if (name == null) {
            throw new IllegalArgumentException("unknown curve " + curve);
        }
        // For example, "brainpoolP256t1" gives 524293 and "brainpoolP256r1" gives 524292.
        if (name.startsWith("brainpool")) {
            return name.endsWith("t1") ? 524293 : 524292;
        }
        // For example, "sect233k1" gives 524290, while "sect233r1" gives 524291.
        if (name.startsWith("sect")) {
            return name.endsWith("k1") ? 524290 : 524291;
        }
        // Every remaining named curve, such as "secp384r1", gets 524289.
        return 524289;
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] bytes = n.toByteArray();
        // Strips only a single 0x00 sign byte, and never from a one-byte array, so zero stays as
        // the single byte 0x00.
        if (bytes.length > 1 && bytes[0] == 0) {
            return java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }
}
