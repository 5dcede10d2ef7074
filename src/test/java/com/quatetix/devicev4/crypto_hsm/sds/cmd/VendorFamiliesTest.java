package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.demo.CFCAtest;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPrivateKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refEnvelopedKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.BytesUtil;
import com.quatetix.devicev4.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * The vendor families of the CMD path, each through SwxaDeviceFactory against the HSM stand-in,
 * with results checked on the client by BouncyCastle and javax.crypto.
 */
public class VendorFamiliesTest {

	private static final int SM4_CBC = 0x2002;
	private static final int SM4_GCM = 0x2040;
	/**
	 * SM2 domain parameters shared by point(), sm2Verifies() and sm2Encrypt().
	 */
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
	/**
	 * One SecureRandom serves random() and the SM2 encryption randomness.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort()
					+ "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
		}
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	private static byte[] random(int length) {
		byte[] data = new byte[length];
		RANDOM.nextBytes(data);
		return data;
	}

	/** A new symmetric key stored by label; answers its index. */
	private static int kek(String label, byte[] key) throws CryptoException {
		crypto.importKey(label, key);
		// The index is looked up by the label's UTF-8 bytes right after the import, so the caller
		// can address the key by number.
		return crypto.getIndexByLabel(3, label.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] gcm(int mode, byte[] key, byte[] iv, byte[] aad, byte[] in) throws Exception {
		Cipher cipher = Cipher.getInstance("SM4/GCM/NoPadding", BC);
		// A 128-bit tag and the given nonce; in encrypt mode the output is the ciphertext followed
		// by the 16-byte tag.
		cipher.init(mode, new SecretKeySpec(key, "SM4"), new GCMParameterSpec(128, iv));
		cipher.updateAAD(aad);
		return cipher.doFinal(in);
	}

	private static ECPoint point(SM2refPublicKey key) {
		// Coordinates are read as unsigned big-endian integers, so a leading high bit is not taken
		// as a sign.
		return SM2.getCurve().createPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()));
	}

	/** SM2 verification of a signature of the digest e (GM/T 0003). */
	private static boolean sm2Verifies(SM2refPublicKey key, byte[] e, SM2refSignature signature) {
		BigInteger r = new BigInteger(1, signature.getR());
		BigInteger s = new BigInteger(1, signature.getS());
		// t = (r + s) mod n; with s·G + t·P as (x1, y1), the signature holds when (e + x1) mod n
		// equals r.
		BigInteger t = r.add(s).mod(SM2.getN());
		BigInteger x1 = SM2.getG().multiply(s).add(point(key).multiply(t)).normalize().getAffineXCoord().toBigInteger();
		return new BigInteger(1, e).add(x1).mod(SM2.getN()).equals(r);
	}

	/** SM2 encryption on the client, as an SM2refCipher (x, y, M, C). */
	private static SM2refCipher sm2Encrypt(SM2refPublicKey key, byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point(key), SM2), RANDOM));
		// C1C3C2 output: byte 0 is 0x04, bytes 1..32 x, 33..64 y, 65..96 the 32-byte SM3 digest
		// C3, and the ciphertext C2 from byte 97.
		byte[] c = engine.processBlock(data, 0, data.length);
		// The ciphertext goes third and the digest fourth, the order the constructor takes them.
		return new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
				Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97));
	}

	private static byte[] concat(byte[]... parts) {
		byte[] out = new byte[0];
		for (byte[] part : parts) {
			// Grows the buffer once per part; e.g. parts of 4 and 16 bytes give 20 bytes, the
			// second part copied to offsets 4..19.
			out = Arrays.copyOf(out, out.length + part.length);
			System.arraycopy(part, 0, out, out.length - part.length, part.length);
		}
		return out;
	}

	@Test
	public void aliKeysUnderTheLmk() throws Exception {
		// a known key comes under the LMK from a KEK's GCM and back; GCM and CBC agree with javax.crypto
		byte[] kekValue = random(16);
		int kekIndex = kek("ali-kek", kekValue);
		assertArrayEquals("ali-kek".getBytes(StandardCharsets.UTF_8), crypto.getLabelByIndex(kekIndex, 1, 3));
		byte[] key = random(16);
		byte[] iv = random(12);
		byte[] aad = "aad".getBytes(StandardCharsets.UTF_8);
		// GCM of the 16-byte key gives 32 bytes: 16 of ciphertext and then the 16-byte tag.
		byte[] wrapped = gcm(Cipher.ENCRYPT_MODE, kekValue, iv, aad, key);
		// Builds a 40-byte blob: a 4-byte length 16, the ciphertext, another 4-byte length 16,
		// then the tag.
		byte[] blob = concat(BytesUtil.int2bytes(16), Arrays.copyOf(wrapped, 16), BytesUtil.int2bytes(16),
				Arrays.copyOfRange(wrapped, 16, 32));
		byte[] underLmk = crypto.encryptFromKEKToLMK(SM4_GCM, kekIndex, null, iv, aad, blob);
		byte[] data = random(40);
		byte[] gcmOut = crypto.encryptWithCipherKeyGCM(SM4_GCM, underLmk, iv, data, aad);
		// Encryption under the LMK-protected key must equal client GCM with the plain key.
		assertArrayEquals(gcm(Cipher.ENCRYPT_MODE, key, iv, aad, data), gcmOut);
		assertArrayEquals(data, crypto.decryptWithCipherKeyGCM(SM4_GCM, underLmk, iv, gcmOut, aad));
		byte[] back = crypto.encryptFromLMKToKEK(SM4_GCM, kekIndex, null, iv, aad, underLmk);
		// The returned blob has the same layout, so the ciphertext is bytes 4..19 and the tag
		// bytes 24..39; unwrapping under the KEK must give the original key.
		assertArrayEquals(key, gcm(Cipher.DECRYPT_MODE, kekValue, iv, aad, concat(Arrays.copyOfRange(back, 4, 20),
				Arrays.copyOfRange(back, 24, 40))));
		Cipher cbc = Cipher.getInstance("SM4/CBC/NoPadding", BC);
		byte[] iv16 = random(16);
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv16));
		byte[] block = random(32);
		assertArrayEquals(cbc.doFinal(block), crypto.encryptWithCipherKey(SM4_CBC, underLmk, iv16, block));
		javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSM3", BC);
		hmac.init(new SecretKeySpec(key, "HmacSM3"));
		assertArrayEquals(hmac.doFinal(data), crypto.generateHMACWithEncryptedKey(0x00000001, underLmk, data));
		// generated keys and key pairs under the LMK
		byte[] generated = crypto.generateKeyWithLMK(256);
		// 256 bits come back as 32 bytes; the key is checked only by round trip.
		assertEquals(32, generated.length);
		assertArrayEquals(block, crypto.decryptWithCipherKey(0x402, generated, iv16,
				crypto.encryptWithCipherKey(0x402, generated, iv16, block)));
		SM2refKeyPair sm2 = crypto.generateSM2KeyPairWithLMK(256);
		byte[] e = random(32);
		// A new random e serves as the digest both for signing and for the client-side check.
		assertTrue(sm2Verifies(sm2.getPublicKey(), e, crypto.sm2SignWithEncryptedKey(sm2.getPrivateKey(), e)));
		assertArrayEquals(data, crypto.sm2DecryptWithEncryptedKey(sm2.getPrivateKey(), sm2Encrypt(sm2.getPublicKey(),
				data)));
		byte[] cipherKey = sm2.getPrivateKey().encode();
		assertTrue(sm2Verifies(sm2.getPublicKey(), e, crypto.SM2SignWithCipherKey(0, 131328, cipherKey, e)));
		assertArrayEquals(data, crypto.SM2DecryptWithCipherKey(0, 132096, cipherKey, sm2Encrypt(sm2.getPublicKey(),
				data).encode()));
		RSArefKeyPair rsa = crypto.generateRSAKeyPairWithLMK(2048);
		RSArefPublicKeyLite rsaPublic = (RSArefPublicKeyLite) rsa.getPublicKey();
		BigInteger x = new BigInteger(1, random(200));
		// The raw private operation gives y = x^d mod n; the check below raises y to e mod n and
		// must get x back. x has at most 200 bytes (1600 bits), below the 2048-bit modulus.
		byte[] y = crypto.rsaPrivateKeyOperationWithEncryptedKey(rsa.getPrivateKey(), x.toByteArray());
		assertEquals(x, new BigInteger(1, y).modPow(new BigInteger(1, rsaPublic.getE()),
				new BigInteger(1, rsaPublic.getM())));
		// an SM2 envelope opened with the LMK key pair gives its key pair under the LMK
		BigInteger d = new BigInteger(1, random(31));
		ECPoint q = SM2.getG().multiply(d).normalize();
		byte[] sessionKey = random(16);
		Cipher ecb = Cipher.getInstance("SM4/ECB/NoPadding", BC);
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SM4"));
		SM2refCipher sessionCipher = sm2Encrypt(sm2.getPublicKey(), sessionKey);
		// The envelope is the 4-byte value 0x2001, the SM2 cipher of the session key cut or padded
		// to 236 bytes (240 with that field), the public key of D, and D's 32 bytes under SM4-ECB
		// with the session key.
		byte[] envelope = concat(BytesUtil.int2bytes(0x2001), Arrays.copyOf(sessionCipher.encode(), 240 - 4),
				new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()).encode(),
				ecb.doFinal(BigIntegers.asUnsignedByteArray(32, d)));
		// Opening uses the LMK pair whose public key encrypted the session key; the answer is
		// decoded as D under the LMK.
		byte[] opened = crypto.envelopKey2Lmk(sm2.getPrivateKey().encode(), envelope);
		SM2refPublicKey openedPublic = new SM2refPublicKey(q.getAffineXCoord().getEncoded(),
				q.getAffineYCoord().getEncoded());
		SM2refPrivateKey openedKey = new SM2refPrivateKey();
		openedKey.decode(opened);
		// Signing with the opened key must verify against Q = D·G.
		assertTrue(sm2Verifies(openedPublic, e, crypto.sm2SignWithEncryptedKey(openedKey, e)));
		// refused: a changed GCM tag, an envelope for another key
		gcmOut[gcmOut.length - 1] ^= 1;
		try {
			crypto.decryptWithCipherKeyGCM(SM4_GCM, underLmk, iv, gcmOut, aad);
			fail("a changed tag decrypted");
		} catch (CryptoException expected) {
		}
		try {
			// A fresh LMK pair did not encrypt the session key, so it must not open the envelope.
			crypto.envelopKey2Lmk(crypto.generateSM2KeyPairWithLMK(256).getPrivateKey().encode(), envelope);
			fail("another LMK key opened the envelope");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void beiJingCAKeysUnderAKek() throws Exception {
		byte[] kekValue = random(16);
		int kekIndex = kek("bjca-kek", kekValue);
		Cipher ecb = Cipher.getInstance("SM4/ECB/NoPadding", BC);
		// The cipher is in decrypt mode because the device hands back values under the KEK, and
		// the client unwraps them with it.
		ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kekValue, "SM4"));
		// SM2: the protected key is D under the KEK; SM3 signatures verify with BouncyCastle
		List<byte[]> sm2 = crypto.SDF_GenerateEncKeyPairWithKEK(0x20000, 256, kekIndex, 0x2001);
		SM2refPublicKey sm2Public = new SM2refPublicKey();
		sm2Public.decode(sm2.get(0));
		// Element 0 is the encoded public key and element 1 D under the KEK; unwrapped D times G
		// must equal the public point.
		assertEquals(point(sm2Public), SM2.getG().multiply(new BigInteger(1, ecb.doFinal(sm2.get(1)))).normalize());
		byte[] data = random(50);
		// PlainDSAEncoding reads the signature as raw r and s, and without a ParametersWithID the
		// signer uses BouncyCastle's default SM2 user ID.
		SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
		verifier.init(false, new ECPublicKeyParameters(point(sm2Public), SM2));
		verifier.update(data, 0, data.length);
		assertTrue(verifier.verifySignature(crypto.SDF_SignWithEncPrivateKey(0x20100, 1, 0x2001, kekIndex,
				sm2.get(1), data)));
		assertArrayEquals(data, crypto.SDF_DecryptWithEncPrivateKey(0x2001, kekIndex, sm2.get(1),
				sm2Encrypt(sm2Public, data).encode(), 0x20400));
		// RSA: SHA-256 PKCS#1 signatures verify with java.security
		List<byte[]> rsa = crypto.SDF_GenerateEncKeyPairWithKEK(0x10000, 1024, kekIndex, 0x2001);
		RSArefPublicKeyLite rsaPublic = new RSArefPublicKeyLite();
		rsaPublic.decode(rsa.get(0));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(1, rsaPublic.getM()), new BigInteger(1, rsaPublic.getE()))));
		signature.update(data);
		assertTrue(signature.verify(crypto.SDF_SignWithEncPrivateKey(0x10100, 4, 0x2001, kekIndex, rsa.get(1),
				data)));
		// a symmetric key under the KEK encrypts as javax.crypto does with the key
		byte[] encKey = crypto.SDF_GeneratSymEncKey(0x2001, kekIndex, 128);
		byte[] iv = random(16);
		Cipher cbc = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ecb.doFinal(encKey), "SM4"), new IvParameterSpec(iv));
		byte[] encrypted = crypto.SDF_SymEncryptWithEncKey(0x2002, encKey, 1, iv, 0x2001, kekIndex, data);
		// The assertion requires PKCS#5-padded CBC, so 50 bytes of data come back as 64.
		assertArrayEquals(cbc.doFinal(data), encrypted);
		assertArrayEquals(data, crypto.SDF_SymDecryptWithEncKey(0x2002, encKey, 1, iv, 0x2001, kekIndex, encrypted));
		// refused: a KEK index without a key
		try {
			// Index 99 holds no KEK, so decryption is refused.
			crypto.SDF_SymDecryptWithEncKey(0x2002, encKey, 1, iv, 0x2001, 99, encrypted);
			fail("decrypted without a KEK");
		} catch (CryptoException expected) {
		}
	}

	/** The AML GCM result computed on the client: Rc opens the PIN, GCM of PIN || Rs || U. */
	private static byte[] amlExpected(BigInteger d, byte[] rcCipher, byte[] epin, byte[] rs, byte[] u, byte[] key,
			byte[] iv, byte[] aad) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, new ECPrivateKeyParameters(d, SM2));
		// rcCipher lacks the 0x04 prefix; adding it gives the C1C3C2 form, and the input length is
		// rcCipher plus one byte.
		byte[] rc = engine.processBlock(concat(new byte[] { 4 }, rcCipher), 0, rcCipher.length + 1);
		Cipher cbc = Cipher.getInstance("SM4/CBC/NoPadding", BC);
		// Bytes 0..15 of Rc are the SM4 key and bytes 16..31 the CBC iv, so Rc must be at least 32
		// bytes.
		cbc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rc, 0, 16, "SM4"), new IvParameterSpec(rc, 16, 16));
		// The plaintext of the final GCM is the decrypted PIN, then rs, then u.
		return gcm(Cipher.ENCRYPT_MODE, key, iv, aad, concat(cbc.doFinal(epin), rs, u));
	}

	@Test
	public void wenTianLiangZiAmlGcm() throws Exception {
		BigInteger d = new BigInteger(1, random(31));
		ECPoint q = SM2.getG().multiply(d).normalize();
		SM2refPublicKey pub = new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
		// Rc's cipher as x || y || M || C, as CFCAtest builds it
		byte[] rc = sm2Encrypt(pub, random(32)).encode();
		// Keeps bytes 0..95 (x, y, M) and 100..131 (C), dropping the four bytes at 96..99, which
		// leaves 128 bytes.
		byte[] rcCipher = concat(Arrays.copyOf(rc, 96), Arrays.copyOfRange(rc, 100, 132));
		byte[] priv = new SM2refPrivateKey(BigIntegers.asUnsignedByteArray(32, d)).encode();
		byte[] epin = random(16);
		byte[] rs = random(16);
		byte[] u = "user".getBytes(StandardCharsets.UTF_8);
		byte[] key = random(16);
		byte[] iv = random(12);
		byte[] aad = random(4);
		// Index 0 with an explicit key: the device must open Rc with priv and reach the same GCM
		// bytes.
		assertArrayEquals(amlExpected(d, rcCipher, epin, rs, u, key, iv, aad), crypto.SWC_AML_Encrypt_GCM(0x20000, 0,
				priv, 0x2002, epin, Base64.encode(rcCipher), rs, u, 0x2040, 0, key, iv, aad));
		// the GCM key stored at an index
		int keyIndex = kek("aml-key", key);
		// With the key stored at an index, a null key must give the same result.
		assertArrayEquals(amlExpected(d, rcCipher, epin, rs, u, key, iv, aad), crypto.SWC_AML_Encrypt_GCM(0x20000, 0,
				priv, 0x2002, epin, Base64.encode(rcCipher), rs, u, 0x2040, keyIndex, null, iv, aad));
		// refused: another SM2 key cannot open Rc
		try {
			// A random 32-byte private key does not match the public key that encrypted Rc, so the
			// call is refused.
			crypto.SWC_AML_Encrypt_GCM(0x20000, 0, new SM2refPrivateKey(random(32)).encode(), 0x2002, epin,
					Base64.encode(rcCipher), rs, u, 0x2040, 0, key, iv, aad);
			fail("another key opened Rc");
		} catch (CryptoException expected) {
		}
	}

	@Test
	public void cfcaTestPrintsTheAmlResult() throws Exception {
		byte[] expected = amlExpected(new BigInteger("6CBD16C347FE628F113A6066613B43EA288B2ED767C41183109C254655380FF3",
				16), BytesUtil.hex2bytes("B37A80DC7C17AEE66E21C2C03658A65F7442F54CE3E3D2389577BFBDC7027C3C7570DFFE2DEEE946"
						+ "23CF989F1908C0575D4AF2B6E4EF5888BB31B5094CB6066E6BAD5B4E9FCC39DE5A3A8A91D337DE0268F76E1CE0AFB2B0"
						+ "72904683A1432C307D8FEF39F0ED5A1DDD851E759333F7E63ACAFB9041FC1BA6939B2AF8FD884D01"),
				BytesUtil.hex2bytes("2E4C3B49AA0B82EE9C862E1D0960CABC"), BytesUtil.hex2bytes("EC2E48067F3ABB0BC30FEDA6019D3161"),
				BytesUtil.hex2bytes("5A323030383939393030303031305F303031"),
				BytesUtil.hex2bytes("AC0ABB36FBE359B84CCBED9B67870FA3"), BytesUtil.hex2bytes("BB20CA9353F1D3F65FA23AB0FA748E77"),
				"1111".getBytes(StandardCharsets.UTF_8));
		// the program gets the device already open here (SwxaDeviceFactory keeps one instance)
		PrintStream console = System.out;
		// Everything CFCAtest prints is captured so the first line can be compared.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// CFCAtest's output is checked only after a CryptoException is swallowed; finally puts
			// System.out back in every case.
			CFCAtest.main(new String[0]);
		} catch (CryptoException e) {
			// its second part needs the stand-in to hold an internal SM2 encryption key 1 and symmetric key 1
		} finally {
			System.setOut(console);
		}
		// The first printed line, split on any line break, must be the hex of the expected result,
		// compared ignoring case.
		assertEquals(BytesUtil.bytes2hex(expected).toUpperCase(), printed.toString().split("\\R")[0].toUpperCase());
	}

	@Test
	public void blockchainKeysWithPins() throws Exception {
		byte[] pin = "12345678".getBytes(StandardCharsets.UTF_8);
		byte[] hash = random(32);
		// BIP32 public keys of test vector 1 of the BIP32 text, from a seed stored by label
		int seedIndex = kek("bip32-seed", BytesUtil.hex2bytes("000102030405060708090a0b0c0d0e0f"));
		byte[] path = "m/0'/1".getBytes(StandardCharsets.US_ASCII);
		// The expected value is the 33-byte compressed public key at path m/0'/1 of that vector.
		assertEquals("03501e454bf00751f24b1b489aa925215d66af2234e3891c3b21a52bedb3cd711c",
				BytesUtil.bytes2hex(crypto.getECDSAPublicKey_BC_Bip(seedIndex, path)).toLowerCase());
		// a seed of the device signs at a path; the signature verifies with the path's public key
		crypto.generateKey(90, 256, pin);
		X9ECParameters k1 = ECNamedCurveTable.getByName("secp256k1");
		ECPoint bipKey = k1.getCurve().decodePoint(crypto.getECDSAPublicKey_BC_Bip_Ex(90, 2, path));
		// The Ex call with 2 and the plain call must decode to the same secp256k1 point.
		assertEquals(bipKey, k1.getCurve().decodePoint(crypto.getECDSAPublicKey_BC_Bip(90, path)));
		byte[] bipSignature = crypto.ecdsaSign_BC_Bip(90, path, 1, pin, hash);
		ECDSASigner verifier = new ECDSASigner();
		verifier.init(false, new ECPublicKeyParameters(bipKey, new ECDomainParameters(k1)));
		// The BIP signature is 64 bytes, r in 0..31 and s in 32..63, checked with BouncyCastle
		// ECDSA on the path's key.
		assertTrue(verifier.verifySignature(hash, new BigInteger(1, Arrays.copyOf(bipSignature, 32)),
				new BigInteger(1, Arrays.copyOfRange(bipSignature, 32, 64))));
		assertTrue(crypto.ecdsaVerify_BC_Bip(90, path, 1, hash, bipSignature));
		// an external P-256 key: DER signatures verify with java.security
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair pair = generator.generateKeyPair();
		java.security.spec.ECPoint pw = ((ECPublicKey) pair.getPublic()).getW();
		byte[] der = crypto.ecdsaSign_BC(new ECDSArefPrivateKey(256, 524289, BigIntegers.asUnsignedByteArray(32,
				((ECPrivateKey) pair.getPrivate()).getS())), 2, hash);
		// NONEwithECDSA treats the 32 given bytes as the digest itself, matching what the device
		// signed.
		Signature signature = Signature.getInstance("NONEwithECDSA");
		signature.initVerify(pair.getPublic());
		signature.update(hash);
		assertTrue(signature.verify(der));
		assertTrue(crypto.ecdsaVerify_BC(new ECDSArefPublicKey(256, 524289, BigIntegers.asUnsignedByteArray(32,
				pw.getAffineX()), BigIntegers.asUnsignedByteArray(32, pw.getAffineY())), 2, hash, der));
		// an internal key pair behind a PIN, which can be changed
		crypto.generateECDSAKeyPair(3, 1, 256, 524289, pin);
		byte[] internal = crypto.ecdsaSign_BC(3, 1, 1, pin, hash);
		assertTrue(crypto.ecdsaVerify_BC(3, 1, 1, hash, internal));
		byte[] newPin = "87654321".getBytes(StandardCharsets.UTF_8);
		crypto.setKeyAccessRight(3, 7, pin, newPin);
		// After the PIN change, signing with the new PIN must work.
		crypto.ecdsaSign_BC(3, 1, 1, newPin, hash);
		// refused: the old PIN, a changed signature, a deleted key pair
		byte[][] refused = { pin, null, newPin };
		for (int i = 0; i < refused.length; i++) {
			try {
				if (i == 0) {
					crypto.ecdsaSign_BC(3, 1, 1, pin, hash);
				} else if (i == 1) {
					// A flipped signature byte must make verification throw; a plain false answer
					// would reach fail().
					internal[5] ^= 1;
					crypto.ecdsaVerify_BC(3, 1, 1, hash, internal);
				} else {
					// The pair is deleted with the new PIN, and signing with it must then be
					// refused.
					crypto.deleteECDSAKeyPair(3, 1, newPin);
					crypto.ecdsaSign_BC(3, 1, 1, newPin, hash);
				}
				fail("refused input " + i + " went through");
			} catch (CryptoException expected) {
			}
		}
	}

	private static byte[] ecdsaPublic(KeyPair pair) throws CryptoException {
		java.security.spec.ECPoint w = ((ECPublicKey) pair.getPublic()).getW();
		// The P-256 public key is encoded with both coordinates as 32 unsigned bytes.
		return new ECDSArefPublicKey(256, 524289, BigIntegers.asUnsignedByteArray(32, w.getAffineX()),
				BigIntegers.asUnsignedByteArray(32, w.getAffineY())).encode();
	}

	@Test
	public void blockchainImportsAKeyPairUnderAnInternalRsaKey() throws Exception {
		// the AES key under the internal RSA encryption pair 2, the private key under the AES key
		crypto.generateRSAKeyPair(2, 2, 2048);
		RSArefPublicKeyLite rsa = (RSArefPublicKeyLite) crypto.getRSAPublicKey(2, 2);
		Cipher pkcs1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		pkcs1.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(1, rsa.getM()), new BigInteger(1, rsa.getE()))));
		byte[] aesKey = random(16);
		Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair pair = generator.generateKeyPair();
		byte[] pin = "12345678".getBytes(StandardCharsets.UTF_8);
		// The 32-byte private scalar is exactly two AES blocks, so ECB needs no padding.
		byte[] encPrivate = ecb.doFinal(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) pair.getPrivate()).getS()));
		// The AES key is encrypted with PKCS#1 v1.5 under the public key of internal RSA pair 2.
		byte[] encKey = pkcs1.doFinal(aesKey);
		try {
			// The public key is from another generated pair, so the import must be refused.
			crypto.importECDSAKeyPair(1, 2, 0x10200, 4, 0x80100, pin, 0x401, encPrivate,
					ecdsaPublic(generator.generateKeyPair()), encKey);
			fail("imported with the public key of another pair");
		} catch (CryptoException expected) {
		}
		crypto.importECDSAKeyPair(1, 2, 0x10200, 4, 0x80100, pin, 0x401, encPrivate, ecdsaPublic(pair), encKey);
		byte[] hash = random(32);
		Signature signature = Signature.getInstance("NONEwithECDSA");
		signature.initVerify(pair.getPublic());
		signature.update(hash);
		// The imported pair answers at index 4, and its signature must verify with the client's
		// public key.
		assertTrue(signature.verify(crypto.ecdsaSign_BC(4, 1, 2, pin, hash)));
	}

	@Test
	public void jiDaAnXinImportsAnEnvelopedKeyPair() throws Exception {
		BigInteger d = new BigInteger(1, random(31));
		ECPoint q = SM2.getG().multiply(d).normalize();
		SM2refPublicKey pub = new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
		byte[] sessionKey = random(16);
		Cipher ecb = Cipher.getInstance("SM4/ECB/NoPadding", BC);
		ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SM4"));
		// D, as 32 unsigned bytes, under the session key with SM4-ECB, as the enveloped key
		// carries it.
		byte[] encPriv = ecb.doFinal(BigIntegers.asUnsignedByteArray(32, d));
		// refused: no SM2 key pair at the opening index
		try {
			// Index 8 has no SM2 pair yet, so the envelope opened by 8 is refused.
			crypto.importKeyPair_ECC(7, 2, 8, new SM2refEnvelopedKey(0x20000, 0x2001, sm2Encrypt(pub, sessionKey), pub,
					encPriv).encode());
			fail("imported without an opening key");
		} catch (CryptoException expected) {
		}
		SM2refPublicKey opener;
		try {
			crypto.generateSM2KeyPair(8, 2, 256);
			opener = crypto.getSM2PublicKey(8, 2);
		} catch (CryptoException e) {
			// Without internal SM2 pairs the test is skipped; the return is there because opener
			// must be assigned on every path.
			Assume.assumeNoException("internal SM2 key pairs come with the SM2 commands of the stand-in", e);
			return;
		}
		// Now the session key is encrypted to pair 8, so importing into index 7 succeeds.
		crypto.importKeyPair_ECC(7, 2, 8, new SM2refEnvelopedKey(0x20000, 0x2001, sm2Encrypt(opener, sessionKey), pub,
				encPriv).encode());
		// the imported pair is an internal SM2 pair to the SM2 commands too
		assertArrayEquals(pub.getX(), crypto.getSM2PublicKey(7, 2).getX());
		// the imported encryption key pair opens the client random of the AML GCM encryption
		byte[] rc = sm2Encrypt(pub, random(32)).encode();
		// Cut to x, y, M and C the same way as in wenTianLiangZiAmlGcm.
		byte[] rcCipher = concat(Arrays.copyOf(rc, 96), Arrays.copyOfRange(rc, 100, 132));
		byte[] epin = random(16);
		byte[] key = random(16);
		byte[] iv = random(12);
		byte[] u = "user".getBytes(StandardCharsets.UTF_8);
		// Index 7 replaces the private key, which is passed as null; iv also serves as rs, and u
		// as aad, on both sides.
		assertArrayEquals(amlExpected(d, rcCipher, epin, iv, u, key, iv, u), crypto.SWC_AML_Encrypt_GCM(0x20400, 7,
				null, 0x2002, epin, Base64.encode(rcCipher), iv, u, 0x2040, 0, key, iv, u));
	}
}
