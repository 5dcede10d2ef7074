package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * Symmetric keys and ciphers, hash, MAC and PBKDF2 of the CMD device against the HSM stand-in,
 * checked with javax.crypto and BouncyCastle on the client.
 */
public class CMDCryptoSymmetricTest {

	/**
	 * As a class rule the folder exists before open() runs and is deleted after close(), so the
	 * ini file lasts the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One provider instance is handed straight to getInstance, so BouncyCastle need not be
	 * registered with java.security.Security.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;

	/** Data longer than the 8000-byte package, so it goes to the device in chunks. */
	private static final byte[] LONG = new byte[17001];

	@BeforeClass
	public static void open() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort()
					+ "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
		}
		// The factory opens the device from the ini path; this instance is kept until
		// releaseInstance() in close().
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
		// A fixed seed makes LONG the same 17001 bytes on every run, so any mismatch repeats.
		new java.util.Random(8).nextBytes(LONG);
	}

	@AfterClass
	public static void close() throws Exception {
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only on CryptoException; if the call returns, fail() throws an AssertionError, which
	 * is not caught, and any other exception also propagates.
	 */
	private static void refused(Call call) throws Exception {
		try {
			call.run();
			fail("accepted");
		} catch (CryptoException expected) {
		}
	}

	private static byte[] jce(String transformation, Provider provider, byte[] key, byte[] iv, byte[] data)
			throws Exception {
		// A null provider means the JDK's default provider lookup, used for AES and DESede; SM4
		// needs BC passed in.
		Cipher cipher = provider == null ? Cipher.getInstance(transformation)
				: Cipher.getInstance(transformation, provider);
		// The key algorithm is the text before the first '/', e.g. "SM4/CTR/NoPadding" gives
		// "SM4"; a transformation without '/' makes substring throw.
		SecretKeySpec spec = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
		// A null iv is for ECB, which takes no IvParameterSpec.
		if (iv == null) {
			cipher.init(Cipher.ENCRYPT_MODE, spec);
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
		}
		return cipher.doFinal(data);
	}

	/**
	 * Each call makes a new random pair on sm2p256v1.
	 */
	private static AsymmetricCipherKeyPair sm2Pair() {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")),
				new SecureRandom()));
		return generator.generateKeyPair();
	}

	private static SM2refPublicKey publicKey(AsymmetricCipherKeyPair pair) {
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ();
		// Affine coordinates encode to 32 bytes each on this curve, the fixed width the SM2
		// structures take.
		return new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
	}

	@Test
	public void internalKeysGenerateImportEncryptCheckValueAndDelete() throws Exception {
		crypto.generateKey(7, 128);
		// After generating 128-bit key 7, the test expects 128 at element 6 of the array
		// getKeyStatus(1) answers.
		assertEquals(128, crypto.getKeyStatus(1)[6]);
		byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
		// 16016 = 1001 × 16 is a whole number of cipher blocks and above the 8000-byte package, so
		// CBC goes to the device in chunks.
		byte[] data = Arrays.copyOf(LONG, 16016);
		byte[] enc = crypto.encrypt(0x2002, 7, iv, data);
		assertFalse(Arrays.equals(data, enc));
		assertArrayEquals(data, crypto.decrypt(0x2002, 7, iv, enc));

		byte[] key = Hex.decode("2b7e151628aed2a6abf7158809cf4f3c");
		crypto.inputKEK(8, key);
		// Key 8 holds a known AES key, so CBC and CTR output must equal the JDK's byte for byte;
		// CTR takes all 17001 bytes because it needs no block multiple.
		assertArrayEquals(jce("AES/CBC/NoPadding", null, key, iv, data), crypto.encrypt(0x402, 8, iv, data));
		assertArrayEquals(jce("AES/CTR/NoPadding", null, key, iv, LONG), crypto.encrypt(0x420, 8, iv, LONG));
		assertArrayEquals(LONG, crypto.decrypt(0x408, 8, iv, crypto.encrypt(0x408, 8, iv, LONG)));
		// Expands the 16-byte key to K1 K2 K1: bytes 0..15 are the key and bytes 16..23 repeat its
		// first 8 bytes.
		byte[] des3 = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, des3, 16, 8);
		// The check value must equal the first 8-byte block of triple DES over eight zero bytes
		// under that expanded key.
		assertArrayEquals(jce("DESede/ECB/NoPadding", null, des3, null, new byte[8]), crypto.genKCV(8));

		crypto.deleteKey(8);
		// After deletion, index 8 may be neither used nor deleted again; index 9 was never loaded.
		refused(() -> crypto.encrypt(0x402, 8, iv, data));
		refused(() -> crypto.deleteKey(8));
		refused(() -> crypto.encrypt(0x2001, 9, null, data));
	}

	@Test
	public void labelledKeysAndSyncImport() throws Exception {
		byte[] key = Hex.decode("00112233445566778899aabbccddeeff");
		byte[] iv = Hex.decode("0f0e0d0c0b0a09080706050403020100");
		byte[] data = Arrays.copyOf(LONG, 16016);
		crypto.importKey("app key", key);
		byte[] enc = crypto.encrypt(0x2020, "app key", iv, LONG);
		// The labelled key must give the same SM4-CTR output as BouncyCastle with the plain key.
		assertArrayEquals(jce("SM4/CTR/NoPadding", BC, key, iv, LONG), enc);
		assertArrayEquals(LONG, crypto.decrypt(0x2020, "app key", iv, enc));
		byte[] aad = { 1, 2, 3 };
		// GCM with the raw key and with the same key by label must seal to identical bytes.
		assertArrayEquals(crypto.encrypt_add(0x2040, key, iv, data, aad), crypto.encrypt_add(0x2040, "app key", iv, data, aad));
		// The derived 16-byte key is stored under the label "derived", so encrypting with the
		// returned bytes and with the label must agree.
		byte[] derived = crypto.genPBKDF2KeyExt(1, 10, 16, "pin".toCharArray(), iv, "derived");
		assertArrayEquals(crypto.encrypt(0x2001, derived, null, data), crypto.encrypt(0x2001, "derived", null, data));
		crypto.deleteKey("app key");
		refused(() -> crypto.encrypt(0x2002, "app key", iv.clone(), data));
		refused(() -> crypto.deleteKey("app key"));

		SyncInfoDataSt sync = crypto.syncImportKey(41, key, "127.0.0.1");
		assertEquals(41, sync.getKeyIndex());
		assertEquals(Arrays.asList("127.0.0.1"), sync.getHsmIpList());
		assertArrayEquals(crypto.encrypt(0x2001, key, null, data), crypto.encrypt(0x2001, 41, null, data));
	}

	@Test
	public void externalKeyCiphersMatchJce() throws Exception {
		byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
		byte[] iv = Hex.decode("fedcba98765432100123456789abcdef");
		for (String mode : new String[] { "ECB:1", "CBC:2", "CFB:4", "OFB:8", "CTR:20" }) {
			// The hex after the colon picks the mode: "CTR:20" gives 0x2000 | 0x20 = 0x2020, and
			// "ECB:1" gives 0x2001.
			int alg = 0x2000 | Integer.parseInt(mode.substring(4), 16);
			// ECB and CBC (0x2001, 0x2002) get 16000 bytes, a block multiple; the stream modes
			// take all 17001 bytes.
			byte[] data = alg < 0x2004 ? Arrays.copyOf(LONG, 16000) : LONG;
			// ECB passes no iv to the JDK cipher, while the device always gets one.
			byte[] expected = jce("SM4/" + mode.substring(0, 3) + "/NoPadding", BC, key, alg == 0x2001 ? null : iv,
					data);
			assertArrayEquals(mode, expected, crypto.encrypt(alg, key, iv, data));
			assertArrayEquals(mode, data, crypto.decrypt(alg, key, iv, expected));
		}
		byte[] des3 = Hex.decode("0123456789abcdeffedcba987654321089abcdef01234567");
		// DESede has an 8-byte block, so the JDK side gets the first 8 iv bytes; the assertion
		// requires the device, given 16 bytes, to produce the same CFB stream.
		assertArrayEquals(jce("DESede/CFB/NoPadding", null, des3, Arrays.copyOf(iv, 8), LONG),
				crypto.encrypt(0x804, des3, iv, LONG));
		// A 32-byte key is refused for SM4 CBC, and 0x102 is refused with a 16-byte key.
		refused(() -> crypto.encrypt(0x2002, Arrays.copyOf(key, 32), iv, new byte[16]));
		refused(() -> crypto.encrypt(0x102, key, iv, new byte[16]));
	}

	@Test
	public void gcmXtsAndFpeMatchReferences() throws Exception {
		byte[] key = Hex.decode("feffe9928665731c6d6a8f9467308308");
		byte[] iv = Hex.decode("cafebabefacedbaddecaf888");
		byte[] aad = "header".getBytes(StandardCharsets.UTF_8);
		Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
		gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		gcm.updateAAD(aad);
		// Encrypts the first 100 bytes of LONG; the result is 100 ciphertext bytes followed by the
		// 16-byte tag.
		byte[] sealed = gcm.doFinal(LONG, 0, 100);
		assertArrayEquals(sealed, crypto.encrypt_add(0x440, key, iv, Arrays.copyOf(LONG, 100), aad));
		assertArrayEquals(Arrays.copyOf(LONG, 100), crypto.decrypt_add(0x440, key, iv, sealed, aad));
		// Flipping one ciphertext bit makes the tag check fail, so decryption must throw.
		sealed[5] ^= 1;
		refused(() -> crypto.decrypt_add(0x440, key, iv, sealed, aad));
		Cipher ccm = Cipher.getInstance("SM4/CCM/NoPadding", BC);
		// BouncyCastle takes a GCMParameterSpec for CCM: a 128-bit tag and the 12-byte nonce.
		ccm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new GCMParameterSpec(128, iv));
		ccm.updateAAD(aad);
		assertArrayEquals(ccm.doFinal(LONG), crypto.encrypt_add(0x20A0, key, iv, LONG, aad));
		crypto.inputKEK(11, key);
		assertArrayEquals(LONG, crypto.decrypt_add(0x2040, 11, iv, crypto.encrypt_add(0x2040, 11, iv, LONG, aad), aad));

		// IEEE 1619 XTS-AES-128 vector 1
		byte[] zero = new byte[16];
		assertArrayEquals(Hex.decode("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e"),
				crypto.encrypt_xts(0x480, zero, zero, zero, new byte[32]));
		crypto.inputKEK(12, zero);
		// Key 12 holds the all-zero value, so passing 12 as both key indexes rebuilds the all-zero
		// key pair of the vector.
		assertArrayEquals(new byte[32], crypto.decrypt_xts(0x480, 12, 12, zero,
				Hex.decode("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e")));

		// NIST SP 800-38G FF1-AES128 sample 1
		byte[] digits = "0123456789".getBytes(StandardCharsets.US_ASCII);
		crypto.inputKEK(13, Hex.decode("2b7e151628aed2a6abf7158809cf4f3c"));
		assertArrayEquals("2433477484".getBytes(StandardCharsets.US_ASCII),
				crypto.encrypt_fpe(0x4E0, 13, new byte[0], digits, digits));
		// A 7-byte tweak over the digit alphabet is checked only by round trip.
		byte[] ff3 = crypto.encrypt_fpe(0x20F0, key, Arrays.copyOf(iv, 7), digits, "31415926".getBytes());
		assertArrayEquals("31415926".getBytes(), crypto.decrypt_fpe(0x20F0, key, Arrays.copyOf(iv, 7), digits, ff3));
		// The '' in "12a4567" is outside the alphabet "0123456789", so the device must refuse it.
		refused(() -> crypto.encrypt_fpe(0x4E0, 13, new byte[0], digits, "12a4567".getBytes()));

		byte[] nonce = Arrays.copyOf(iv, 7);
		byte[] pan = { 4, 5, 3, 9, 1, 4, 8, 8, 0, 3, 4, 3, 6, 4, 6, 7 };
		byte[] vfpe = crypto.encrypt_vfpe(0x4F2, 13, 77, nonce, 10, pan);
		assertFalse(Arrays.equals(pan, vfpe));
		// Decrypting with the raw value held by key 13 must undo encryption by index 13.
		assertArrayEquals(pan, crypto.decrypt_vfpe(0x4F2, Hex.decode("2b7e151628aed2a6abf7158809cf4f3c"), 77, nonce,
				10, vfpe));
		// The same call with 8 instead of 10 is refused.
		refused(() -> crypto.encrypt_vfpe(0x4F2, 13, 77, nonce, 8, pan));
	}

	@Test
	public void sessionKeysTravelUnderAnInternalSm2Pair() throws Exception {
		ECDomainParameters sm2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(sm2, new SecureRandom()));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ();
		crypto.sm2ImportKeyPair(4, 2, new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord()
				.getEncoded()), new SM2refPrivateKey(((ECPrivateKeyParameters) pair.getPrivate()).getD().toByteArray()));
		SM2refCipher cipher = new SM2refCipher();
		byte[] handle = new byte[8], imported = new byte[8], iv = new byte[16], data = Arrays.copyOf(LONG, 32);
		// The device makes a 128-bit session key, returns it SM2-encrypted under the public key of
		// pair 4 in cipher, and writes its handle into handle.
		crypto.SDF_GenerateKeyWithIPK_ECC(4, 128, cipher, handle);
		// Rebuilds the C1C3C2 form BouncyCastle reads: 0x04 and the point x, y, then M and C.
		byte[] c = org.bouncycastle.util.Arrays.concatenate(new byte[] { 4 }, cipher.getX(), cipher.getY(),
				org.bouncycastle.util.Arrays.concatenate(cipher.getM(), cipher.getC()));
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, pair.getPrivate());
		// Decrypting with the client's copy of the private key recovers the raw session key the
		// handle stands for.
		byte[] key = engine.processBlock(c, 0, c.length), enc = new byte[32], dec = new byte[32];
		crypto.SDF_Encrypt(handle, 0x2002, iv, data, enc);
		assertArrayEquals(jce("SM4/CBC/NoPadding", BC, key, iv, data), enc);
		// Importing the same cipher under private key 4 gives a second handle that must decrypt
		// what the first encrypted.
		crypto.SDF_ImportKeyWithISK_ECC(4, cipher, imported);
		crypto.SDF_Decrypt(imported, 0x2002, iv, enc, dec);
		assertArrayEquals(data, dec);
	}

	@Test
	public void hashOneShotAndInStepsMatchDigests() throws Exception {
		// Algorithm 4 with no public key or ID must equal plain SHA-256 of LONG.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(LONG), crypto.hash(4, null, null, LONG));
		byte[] sm3 = MessageDigest.getInstance("SM3", BC).digest(LONG);
		// Each step returns the handle to pass on; splitting at byte 100 tests state carried
		// across updates.
		byte[] handle = crypto.hashInit(1, null, null);
		handle = crypto.hashUpdate(1, Arrays.copyOf(LONG, 100), handle);
		handle = crypto.hashUpdate(1, Arrays.copyOfRange(LONG, 100, LONG.length), handle);
		assertArrayEquals(sm3, crypto.hashFinal(1, handle));
		AsymmetricCipherKeyPair pair = sm2Pair();
		byte[] publicKey = publicKey(pair).encode();
		final byte[][] e = new byte[1][];
		// Each doFinal of this SM3 overwrites e[0], so after generateSignature it holds the last
		// digest, the e the signer signs.
		SM2Signer signer = new SM2Signer(new SM3Digest() {
			@Override
			public int doFinal(byte[] out, int off) {
				int n = super.doFinal(out, off);
				e[0] = Arrays.copyOfRange(out, off, off + n);
				return n;
			}
		});
		signer.init(true, new ParametersWithID(pair.getPrivate(), "alice".getBytes()));
		signer.update(LONG, 0, LONG.length);
		signer.generateSignature();
		// With a public key and ID, algorithm 1 must give that same e: SM3 over the Z value of
		// "alice" and the public key, then the message.
		assertArrayEquals(e[0], crypto.hash(1, publicKey, "alice".getBytes(), LONG));
		byte[] done = handle;
		// The handle was consumed by hashFinal, so finishing it again is refused.
		refused(() -> crypto.hashFinal(1, done));
		// A 68-byte public key is refused.
		refused(() -> crypto.hash(4, new byte[68], null, LONG));
	}

	@Test
	public void hmacCmacGmacMatchJce() throws Exception {
		byte[] key = Hex.decode("000102030405060708090a0b0c0d0e0f");
		Mac hmac = Mac.getInstance("HmacSHA256");
		hmac.init(new SecretKeySpec(key, "HmacSHA256"));
		byte[] expected = hmac.doFinal(LONG);
		assertArrayEquals(expected, crypto.generateHMAC(4, key, LONG));
		crypto.inputKEK(21, key);
		// Key 21 holds the same bytes, so HMAC by index must equal HMAC by raw key.
		assertArrayEquals(expected, crypto.generateHMAC(4, 21, LONG));
		Mac sm3 = Mac.getInstance("HMACSM3", BC);
		sm3.init(new SecretKeySpec(key, "HMACSM3"));
		assertArrayEquals(sm3.doFinal(LONG), crypto.generateHMAC(1, 21, LONG));
		// Index 22 was never loaded.
		refused(() -> crypto.generateHMAC(4, 22, LONG));

		Mac cmac = Mac.getInstance("SM4-CMAC", BC);
		cmac.init(new SecretKeySpec(key, "SM4"));
		assertArrayEquals(cmac.doFinal(LONG), crypto.generateCMAC(0x2001, 21, LONG));
		Cipher gmac = Cipher.getInstance("AES/GCM/NoPadding");
		// The 16-byte key also serves as the GCM nonce, and the device gets it twice in the same
		// roles.
		gmac.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, key));
		// With LONG only as AAD and no plaintext, doFinal returns just the 16-byte tag, which is
		// the GMAC.
		gmac.updateAAD(LONG);
		assertArrayEquals(gmac.doFinal(), crypto.generateGMAC(0x440, key, key, LONG));
		// An 8-byte key is refused for SM4 CMAC.
		refused(() -> crypto.generateCMAC(0x2001, new byte[8], LONG));
	}

	@Test
	public void pbkdf2MatchesJdkAndStoresTheKey() throws Exception {
		char[] password = "pässwörd".toCharArray();
		byte[] salt = "salt of the earth".getBytes(StandardCharsets.UTF_8);
		byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password, salt, 1000, 256)).getEncoded();
		assertArrayEquals(expected, crypto.genPBKDF2Key(4, 1000, 32, password, salt));
		// The Ext call also stores the derived key at index 31, which the AES-ECB check below
		// encrypts with.
		assertArrayEquals(expected, crypto.genPBKDF2KeyExt(4, 1000, 32, password, salt, 31));
		assertArrayEquals(jce("AES/ECB/NoPadding", null, expected, null, new byte[16]),
				crypto.encrypt(0x401, 31, null, new byte[16]));
		// Zero iterations are refused.
		refused(() -> crypto.genPBKDF2Key(4, 0, 32, password, salt));
	}

	@Test
	public void sessionKeysUnderAnInternalSm2Key() throws Exception {
		AsymmetricCipherKeyPair pair = sm2Pair();
		// D is written as exactly 32 unsigned bytes, with leading zeros kept and no sign byte.
		byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
		try {
			crypto.sm2ImportKeyPair(5, 2, publicKey(pair), new SM2refPrivateKey(d));
		} catch (CryptoException e) {
			Assume.assumeFalse("the stand-in holds no SM2 key pairs", e.getMessage().contains("SDR_NOTSUPPORT"));
			throw e;
		}
		SM2refCipher keyCipher = new SM2refCipher();
		byte[] handle = new byte[8];
		assertEquals(0, crypto.SDF_GenerateKeyWithIPK_ECC(5, 128, keyCipher, handle));
		SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
		sm2.init(false, pair.getPrivate());
		byte[] c = org.bouncycastle.util.Arrays.concatenate(new byte[] { 4 }, keyCipher.getX(), keyCipher.getY(),
				org.bouncycastle.util.Arrays.concatenate(keyCipher.getM(), keyCipher.getC()));
		byte[] key = sm2.processBlock(c, 0, c.length);
		// The iv is the first 16 bytes of the session key, so it is known only after the client
		// decrypts the key.
		byte[] iv = Arrays.copyOf(key, 16);
		byte[] enc = new byte[LONG.length];
		// 0x2020 over 17001 bytes must match BouncyCastle SM4-CTR with the recovered key.
		assertEquals(0, crypto.SDF_Encrypt(handle, 0x2020, iv, LONG, enc));
		assertArrayEquals(jce("SM4/CTR/NoPadding", BC, key, iv, LONG), enc);

		byte[] imported = new byte[8];
		assertEquals(0, crypto.SDF_ImportKeyWithISK_ECC(5, keyCipher, imported));
		byte[] dec = new byte[LONG.length];
		assertEquals(0, crypto.SDF_Decrypt(imported, 0x2020, iv, enc, dec));
		assertArrayEquals(LONG, dec);
		// Once destroyed, the handle is refused; index 6 holds no SM2 pair, so key generation
		// under it is refused.
		assertEquals(0, crypto.SDF_DestroyKey(handle));
		refused(() -> crypto.SDF_Encrypt(handle, 0x2020, iv, LONG, enc));
		refused(() -> crypto.SDF_GenerateKeyWithIPK_ECC(6, 128, new SM2refCipher(), new byte[8]));
	}
}
