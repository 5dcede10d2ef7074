package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import static com.quatetix.devicev4.crypto_hsm.sds.cmd.CMDCrypto010PostQuantumTest.random;
import static com.quatetix.devicev4.crypto_hsm.sds.cmd.CMDCrypto010PostQuantumTest.refused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.api.ISDSCrypto019EncryptedKey.ProtectKeyInfo;
import com.quatetix.devicev4.gb.struct.key.EncryptedByteKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * The encrypted-key calls and the SM2 cipher-key calls through the CMD path against the HSM
 * stand-in. The test imports the protecting keys itself, so it can check results with
 * BouncyCastle and javax.crypto.
 */
public class CMDCrypto019EncryptedKeyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;
	/**
	 * The test keeps the plain KEK bytes, so any value the device wraps under them can be
	 * unwrapped locally and compared.
	 */
	private static final byte[] kekA = random(16), kekB = random(16);
	/**
	 * Filled by getIndexByLabel in start(); the indexes are known only after the imports, so tests
	 * must not use them earlier.
	 */
	private static int indexA, indexB;
	/** Protection under KEK A, SM4 ECB without padding. */
	private static ProtectKeyInfo underA;
	/**
	 * Curve parameters used to generate local SM2 pairs, decode public-key structs into points and
	 * compute the signer's Z value.
	 */
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2);

	@BeforeClass
	public static void start() throws Exception {
		// The password given here must match passwd=pw in the generated ini file, or the CMD
		// connection cannot log in.
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[ConnectionPool]\npoolsize=1\n[Timeout]\nconnect=5\n"
					+ "service=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort() + "\npasswd=pw\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
		// Imports come before the label lookups on the next lines, since a label resolves to an
		// index only once its key exists.
		crypto.importKey("kekA", kekA);
		crypto.importKey("kekB", kekB);
		indexA = crypto.getIndexByLabel(3, "kekA".getBytes(StandardCharsets.UTF_8));
		indexB = crypto.getIndexByLabel(3, "kekB".getBytes(StandardCharsets.UTF_8));
		underA = new ProtectKeyInfo(11, indexA, 0, 0x2001, 4);
	}

	@AfterClass
	public static void stop() throws Exception {
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	/**
	 * Feeds each part in order into one SM3 digest, so the result is the hash of their
	 * concatenation, always 32 bytes.
	 */
	private static byte[] sm3(byte[]... parts) {
		SM3Digest digest = new SM3Digest();
		for (byte[] part : parts) {
			digest.update(part, 0, part.length);
		}
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		return out;
	}

	/** SM4 ECB without padding, or CBC with PKCS#7 padding. */
	private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
		// A null IV selects raw ECB; the loop steps 16 bytes at a time, so data whose length is
		// not a multiple of 16 makes the last processBlock call fail.
		if (iv == null) {
			// ECB without padding
			SM4Engine engine = new SM4Engine();
			engine.init(encrypt, new KeyParameter(key));
			byte[] out = new byte[data.length];
			for (int i = 0; i < data.length; i += 16) {
				engine.processBlock(data, i, out, i);
			}
			return out;
		}
		PaddedBufferedBlockCipher cbc = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
		cbc.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[cbc.getOutputSize(data.length)];
		int length = cbc.processBytes(data, 0, data.length, out, 0);
		return Arrays.copyOf(out, length + cbc.doFinal(out, length));
	}

	/**
	 * Generates a local SM2 pair with the shared random source, for tests that must know the
	 * private scalar.
	 */
	private static AsymmetricCipherKeyPair sm2KeyPair() {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(DOMAIN, CMDCrypto010PostQuantumTest.random));
		return generator.generateKeyPair();
	}

	private static ECPublicKeyParameters sm2PublicKey(byte[] struct) throws Exception {
		SM2refPublicKey key = new SM2refPublicKey();
		// X and Y are read as unsigned big-endian integers and the point is built on the SM2
		// curve; createPoint rejects coordinates that are not on it.
		key.decode(struct);
		return new ECPublicKeyParameters(SM2.getCurve().createPoint(new BigInteger(1, key.getX()),
				new BigInteger(1, key.getY())), DOMAIN);
	}

	/** The SM2refCipher struct of BouncyCastle's SM2 encryption (C1C3C2). */
	private static byte[] sm2Encrypt(ECPublicKeyParameters key, byte[] data) throws Exception {
		// In C1C3C2 output, byte 0 is the uncompressed-point prefix and is dropped. Bytes 1–33 are
		// X, 33–65 are Y, 65–97 are the 32-byte SM3 hash C3, and the rest is C2, as long as the
		// data. The struct takes C2 before C3, so 20 bytes of data give 117 bytes, cut as
		// 1+32+32+32+20.
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(key, CMDCrypto010PostQuantumTest.random));
		byte[] c = engine.processBlock(data, 0, data.length);
		return new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
				Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97)).encode();
	}

	/**
	 * The generated key arrives wrapped under KEK A, and ECB-decrypting it with kekA yields the
	 * plain key. Every device result is then checked against a local computation under that plain
	 * key.
	 */
	@Test
	public void symmetricEncryptedKeysRoundTrip() throws Exception {
		byte[] encryptedKey = crypto.generateEncryptedKey(128, underA, null);
		byte[] key = sm4(false, kekA, null, encryptedKey);
		byte[] iv = random(16);
		// A 5-byte input pads a partial block, while 32 bytes is an exact multiple and gains a
		// whole padding block, so CBC output is 16 and 48 bytes.
		for (byte[] data : new byte[][] { random(5), random(32) }) {
			byte[] cipher = crypto.encryptWithEncryptedKey(0x2002, 0, iv, encryptedKey, underA, data, null);
			assertArrayEquals(sm4(true, key, iv, data), cipher);
			assertArrayEquals(data, crypto.decryptWithEncryptedKey(0x2002, 0, iv, encryptedKey, underA, cipher, null));

			// The same 16 bytes serve as GCM nonce and associated data, matching the
			// AEADParameters built locally. BouncyCastle emits ciphertext followed by a 128-bit
			// tag, so element 1 is the ciphertext and element 0 the tag, as the concatenation
			// below shows.
			byte[][] tagAndCipher = crypto.encryptGCMWithEncryptedKey(0x2001, iv, iv, encryptedKey, underA, data, null);
			GCMModeCipher gcm = GCMBlockCipher.newInstance(new SM4Engine());
			gcm.init(true, new AEADParameters(new KeyParameter(key), 128, iv, iv));
			byte[] expected = new byte[gcm.getOutputSize(data.length)];
			gcm.doFinal(expected, gcm.processBytes(data, 0, data.length, expected, 0));
			assertArrayEquals(expected, Arrays.concatenate(tagAndCipher[1], tagAndCipher[0]));
			assertArrayEquals(data, crypto.decryptGCMWithEncryptedKey(0x2001, iv, iv, tagAndCipher[0], encryptedKey,
					underA, tagAndCipher[1], null));

			// The device MAC must equal a local HmacSHA256 keyed with the unwrapped key.
			Mac hmac = Mac.getInstance("HmacSHA256");
			hmac.init(new SecretKeySpec(key, "HmacSHA256"));
			assertArrayEquals(hmac.doFinal(data), crypto.hMacWithEncryptedKey(4, encryptedKey, underA, data, null));
		}
		// Derivation is checked to be deterministic: the same input "a" gives the same wrapped
		// result twice, and a different input "b" gives another.
		byte[] derived = crypto.deriveEncryptedKey(128, 1, 0x2001, 4, null, "a".getBytes(), encryptedKey, underA, null);
		assertArrayEquals(derived, crypto.deriveEncryptedKey(128, 1, 0x2001, 4, null, "a".getBytes(), encryptedKey,
				underA, null));
		assertFalse(Arrays.areEqual(derived, crypto.deriveEncryptedKey(128, 1, 0x2001, 4, null, "b".getBytes(),
				encryptedKey, underA, null)));

		// No key was imported at KEK index 99, so generating under it is expected to be refused.
		refused(() -> crypto.generateEncryptedKey(128, new ProtectKeyInfo(11, 99, 0, 0x2001, 4), null));
		refused(() -> crypto.encryptWithEncryptedKey(0x2001, 4, null, encryptedKey, underA, random(5), null));
	}

	/**
	 * The SM2 pair's private half stays wrapped under KEK A; the device decrypts a local C1C3C2
	 * encryption made to its public half.
	 */
	@Test
	public void keyPairsSignAndDecryptUnderTheirProtection() throws Exception {
		byte[] data = random(20);
		EncryptedByteKeyPair sm2 = crypto.generateEncryptedSM2KeyPair(underA, null);
		assertArrayEquals(data, crypto.decryptWithEncryptedPrivateKey(0x20000, 0, sm2.getPriKeyData(), underA,
				sm2Encrypt(sm2PublicKey(sm2.getPubKeyData()), data), null));

		// the RSA private key struct needs a padded protection
		ProtectKeyInfo padded = new ProtectKeyInfo(11, indexA, 1, 0x2001, 0, random(16));
		EncryptedByteKeyPair rsa = crypto.generateEncryptedRSAKeyPair(1024, padded, null);
		// The public struct's modulus and exponent are read unsigned to build a JCA RSA key for
		// local checks.
		RSArefPublicKeyLite struct = new RSArefPublicKeyLite();
		struct.decode(rsa.getPubKeyData());
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(1, struct.getM()), new BigInteger(1, struct.getE())));
		byte[] signature = crypto.signWithEncryptedPrivateKey(0x10000, 1, 4, 0, rsa.getPriKeyData(), padded, data, null);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(publicKey);
		verifier.update(data);
		assertTrue(verifier.verify(signature));
		// A JCA verify call resets the verifier to its initVerify state, so the altered data can
		// be fed again and must fail against the same signature.
		data[0] ^= 1;
		verifier.update(data);
		assertFalse(verifier.verify(signature));
		// The altered data is encrypted locally with PKCS#1 v1.5 and must come back unchanged from
		// the device's decryption with the wrapped private key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		assertArrayEquals(data, crypto.decryptWithEncryptedPrivateKey(0x10000, 1, rsa.getPriKeyData(), padded,
				cipher.doFinal(data), null));

		refused(() -> crypto.generateEncryptedSM2KeyPair(underA, "127.0.0.2")); // no such HSM in the pool
		ProtectKeyInfo unknown = new ProtectKeyInfo(11, 98, 0, 0x2001, 4);
		refused(() -> crypto.signWithEncryptedPrivateKey(0x10000, 1, 4, 0, rsa.getPriKeyData(), unknown, random(8), null));
	}

	/**
	 * Keys move between protections here: under an SM2 public key, into index 50, between KEKs and
	 * under a transport key. Every unwrap done locally is SM4 ECB, so results can be compared byte
	 * for byte.
	 */
	@Test
	public void envelopesExportsAndRewrapping() throws Exception {
		EncryptedByteKeyPair sm2 = crypto.generateEncryptedSM2KeyPair(underA, null);
		byte[] publicKey = sm2.getPubKeyData(), privateKey = sm2.getPriKeyData();
		byte[] data = random(40), iv = random(16);
		// envelope[0] and envelope[1] from this call are passed in that order to decryptEnvelop on
		// the next line.
		byte[][] envelope = crypto.encryptEnvelop(0x20000, publicKey, 0, 128, 0x2002, 0, iv, data, null);
		assertArrayEquals(data, crypto.decryptEnvelop(0x20000, privateKey, underA, 0, 0x2002, 0, iv, envelope[0],
				envelope[1], null));

		// KEK B leaves under the SM2 public key and comes back in at index 50
		byte[] exported = crypto.exportKeyWithPublicKey(indexB, 0x20000, publicKey, 0, null);
		assertTrue(crypto.importKeyWithPrivateKey(50, 0, 0, 0x20000, privateKey, underA, 0, exported, null));
		// A random 32-byte value wrapped locally under KEK A, used as input for the rewrap calls.
		byte[] underKekA = sm4(true, kekA, null, random(32));
		byte[] rewrapped = crypto.encryptWithKEK2EncryptWithKEK(11, indexA, 0x2001, 4, null, underKekA, 11, 50, 0x2001,
				4, null, null);
		// Index 50 now holds KEK B, so the rewrapped bytes must unwrap under kekB to the same
		// plaintext that underKekA holds under kekA.
		assertArrayEquals(sm4(false, kekA, null, underKekA), sm4(false, kekB, null, rewrapped));
		// The same import again, into the now filled index 50, is expected to be refused.
		refused(() -> crypto.importKeyWithPrivateKey(50, 0, 0, 0x20000, privateKey, underA, 0, exported, null));

		byte[] underPublicKey = crypto.encryptWithKEK2EncryptWithPublicKey(11, indexA, 0x2001, 4, null, 0x20000,
				publicKey, 0, underKekA, null);
		// Going from KEK A to the public key and then to index B must give exactly the bytes of
		// the earlier rewrap into index 50. Both hold KEK B and ECB has no IV, so equal plaintexts
		// give equal ciphertexts.
		assertArrayEquals(rewrapped, crypto.encryptWithPublicKey2EncryptWithKEK(0x20000, privateKey, underA, 0, 11,
				indexB, 0x2001, 4, null, underPublicKey, null));

		byte[] transportKey = random(16);
		// The transport key goes to the device encrypted under the SM2 public key, and the device
		// decrypts it with the wrapped private key. It then exports KEK A under that transport
		// key, so local ECB decryption must return kekA.
		byte[] kekAUnderTransport = crypto.exportKeyWithEncryptedKey(indexA, sm2Encrypt(sm2PublicKey(publicKey),
				transportKey), 0x20000, privateKey, underA, 0, 0x2001, 4, null, null);
		assertArrayEquals(kekA, sm4(false, transportKey, null, kekAUnderTransport));
	}

	/**
	 * A local SM2 pair and a device-generated RSA pair are put at index 1, and the calls then use
	 * them by index. The local private scalar d lets the test open an SM2 envelope through the
	 * encrypted-private-key path.
	 */
	@Test
	public void internalRsaAndSm2PairsServeByIndex() throws Exception {
		AsymmetricCipherKeyPair pair = sm2KeyPair();
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ();
		byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
		crypto.sm2ImportKeyPair(1, 2, new SM2refPublicKey(q.getAffineXCoord().getEncoded(),
				q.getAffineYCoord().getEncoded()), new SM2refPrivateKey(d));
		crypto.generateRSAKeyPair(1, 2, 2048);
		byte[] data = random(40), iv = random(16), transportKey = random(16);
		byte[][] envelope = crypto.encryptEnvelop(0x20400, 1, 0, 128, 0x2002, 0, iv, data, null);
		// Wrapping d locally under KEK A turns the imported private key into a wrapped private
		// key. The device opens envelope[0] with it, showing that envelope[0] holds the session
		// key encrypted under index 1's public key.
		byte[] sessionKey = crypto.decryptWithEncryptedPrivateKey(0x20000, 0, sm4(true, kekA, null, d), underA,
				envelope[0], null);
		assertArrayEquals(data, sm4(false, sessionKey, iv, envelope[1]));
		for (int alg : new int[] { 0x20400, 0x10000 }) {
			// The RSA variant is called with padding argument 1 and the SM2 variant with 0.
			int padding = alg == 0x10000 ? 1 : 0;
			envelope = crypto.encryptEnvelop(alg, 1, padding, 128, 0x2002, 0, iv, data, null);
			assertArrayEquals(data, crypto.decryptEnvelop(alg, 1, padding, 0x2002, 0, iv, envelope[0], envelope[1], null));
			// KEK B comes in at index 60 under the pair, then leaves under a transport key sent under it
			byte[] exported = crypto.exportKeyWithPublicKey(indexB, alg, 1, padding, null);
			assertTrue(crypto.importKeyWithPrivateKey(60, 0, 1, alg, 1, padding, exported, null));
			// A transport key wrapped locally under KEK A is moved under index 1's public key. The
			// device can then export index 60, which holds KEK B, under that transport key, and
			// moving it back must give the original ECB wrap.
			byte[] underPublicKey = crypto.encryptWithKEK2EncryptWithPublicKey(11, indexA, 0x2001, 4, null, alg, 1,
					padding, sm4(true, kekA, null, transportKey), null);
			assertArrayEquals(kekB, sm4(false, transportKey, null, crypto.exportKeyWithEncryptedKey(60, underPublicKey,
					alg, 1, padding, 0x2001, 4, null, null)));
			assertArrayEquals(sm4(true, kekA, null, transportKey), crypto.encryptWithPublicKey2EncryptWithKEK(alg, 1,
					padding, 11, indexA, 0x2001, 4, null, underPublicKey, null));
		}
		// No pair is stored at index 9, so the envelope call is expected to be refused.
		refused(() -> crypto.encryptEnvelop(0x20400, 9, 0, 128, 0x2002, 0, iv, data, null));
	}

	@Test
	public void sm2WithCipherKeySignsAndDecrypts() throws Exception {
		// The cipher key is the SM2 private-key struct holding d encrypted under KEK A with ECB;
		// its two 16-byte blocks cover the 32-byte scalar.
		AsymmetricCipherKeyPair pair = sm2KeyPair();
		byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
		byte[] cipherKey = new SM2refPrivateKey(sm4(true, kekA, null, d)).encode();
		ECPublicKeyParameters publicKey = (ECPublicKeyParameters) pair.getPublic();

		byte[] message = random(50);
		ECPoint g = DOMAIN.getG(), q = publicKey.getQ();
		// Z is the SM3 hash of the 16-bit ID length in bits, the ID, a, b, Gx, Gy and the public
		// X, Y. Here the length is 0x0080, that is 128 bits for the 16-byte ID. The device signs e
		// = SM3(Z || M) directly, while SM2Signer rebuilds the same Z from its default ID and
		// hashes the message itself.
		byte[] z = sm3(new byte[] { 0, (byte) 128 }, "1234567812345678".getBytes(StandardCharsets.US_ASCII),
				SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(), g.getAffineXCoord().getEncoded(),
				g.getAffineYCoord().getEncoded(), q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
		byte[] e = sm3(z, message);
		SM2refSignature signature = crypto.SM2SignWithCipherKey(indexA, 0x20100, cipherKey, e);
		SM2Signer verifier = new SM2Signer();
		verifier.init(false, publicKey);
		verifier.update(message, 0, message.length);
		// The device's raw r and s are DER-encoded, because SM2Signer.verifySignature expects that
		// encoding.
		assertTrue(verifier.verifySignature(StandardDSAEncoding.INSTANCE.encode(DOMAIN.getN(),
				new BigInteger(1, signature.getR()), new BigInteger(1, signature.getS()))));

		byte[] data = random(24);
		assertArrayEquals(data, crypto.SM2DecryptWithCipherKey(indexA, 0x20400, cipherKey, sm2Encrypt(publicKey, data)));
		// Signing any 32 bytes must return r as exactly 32 bytes.
		assertEquals(32, crypto.SM2SignWithCipherKey(indexA, 0x20100, cipherKey, random(32)).getR().length);
		// Index 77 holds no KEK to unwrap the cipher key, so decryption is expected to be refused.
		refused(() -> crypto.SM2DecryptWithCipherKey(77, 0x20400, cipherKey, sm2Encrypt(publicKey, data)));
	}
}
