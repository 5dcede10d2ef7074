/*
 * Exercises the TASS key helpers, engines, signers and key-pair generators through the provider
 * registered once for the class. Stored keys outlive a single test, so each test works under its
 * own label indexes (11–13, 14, and 8, 15 and 17) and none depends on another's keys. Results from
 * the HSM-side SM2 and ECDSA signers are checked against BouncyCastle verifiers on the same curve
 * and key. Several tests place the payload at a nonzero offset inside a larger buffer, to prove
 * the offset and length arguments are honoured.
 */
package com.quatetix.tass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.AsymmetricCipherKeyPair;
import com.quatetix.crypto.RuntimeCryptoException;
import com.quatetix.crypto.engines.SM2HsmTASSEngine;
import com.quatetix.crypto.generators.ECHsmTASSKeyPairGenerator;
import com.quatetix.crypto.generators.RSAHsmTASSKeyPairGenerator;
import com.quatetix.crypto.generators.SM2HsmTASSKeyPairGenerator;
import com.quatetix.crypto.params.ECKeyGenerationParameters;
import com.quatetix.crypto.params.ECPrivateKeyParameters;
import com.quatetix.crypto.params.ECPublicKeyParameters;
import com.quatetix.crypto.params.RSAKeyGenerationParameters;
import com.quatetix.crypto.params.RSAKeyParameters;
import com.quatetix.crypto.params.SM2KeyGenerationParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.crypto.signers.ECDSAHsmTASSSigner;
import com.quatetix.crypto.signers.SM2HsmTASSSigner;
import com.quatetix.jcajce.provider.hsm.HsmKeyParameter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.tass.TASSProvider;

/**
 * The TASS helpers, engines, signers and generators over the provider "TASS" (its stand-in).
 */
public class TASSTest {

	/**
	 * Plaintext shared by the round-trip and signature tests. Its UTF-8 length is also used as the
	 * offset when it sits behind another buffer.
	 */
	private static final byte[] MESSAGE = "TASS message".getBytes(StandardCharsets.UTF_8);

	@BeforeClass
	public static void register() {
		Security.addProvider(new TASSProvider());
	}

	@Test
	public void internalKeysLiveUnderLabelsWithSelfSignedCertificates() throws Exception {
		// Label 11 of type 1 is the one the duplicate-import message below names. The second call
		// must hand back the stored pair rather than a new one.
		KeyPair pair = TASSUtil.genInternalKeyPair("SM2", null, 11, 1, 256);
		KeyPair again = TASSUtil.genInternalKeyPair("SM2", null, 11, 1, 256);
		assertArrayEquals("a second generate returns the stored pair", pair.getPublic().getEncoded(),
				again.getPublic().getEncoded());
		// The certificate is signed by the pair's own private key, so verify succeeds with its
		// public key.
		Certificate certificate = TASSUtil.getCert(pair.getPublic(), pair.getPrivate());
		certificate.verify(pair.getPublic());
		assertArrayEquals(pair.getPublic().getEncoded(), TASSUtil.getInternalPublicKey("SM2", 11, 1).getEncoded());
		try {
			// Importing over an occupied label throws, and the message names the label, not the
			// key.
			TASSUtil.importKeyPair("SM2", 11, 1, pair);
			fail("an existing label is not overwritten");
		} catch (RuntimeCryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("JL_CHAN_KEY_LABEL_SM2_SIGN_11"));
		}
		try {
			// Types 1 and 2 are accepted in these tests; 3 is rejected by the type check before
			// any lookup.
			TASSUtil.getInternalKeyPair("SM2", 11, 3);
			fail("key type 3 names no label");
		} catch (RuntimeCryptoException e) {
			assertEquals("Invalid type : 3", e.getMessage());
		}
		try {
			// Nothing has been stored under index 12 with type 2 yet, so this read fails. The
			// import two lines below then fills it.
			TASSUtil.getInternalPrivateKey("RSA", 12, 2);
			fail("no key under that label");
		} catch (RuntimeCryptoException e) {
			assertEquals("JL_CHAN_KEY_LABEL_RSA_ENC_12 key pair is not existing", e.getMessage());
		}
		KeyPair rsa = TASSUtil.generateKeyPair("RSA", null, 1024);
		TASSUtil.importKeyPair("RSA", 12, 2, rsa);
		assertEquals(rsa.getPrivate(), TASSUtil.getInternalPrivateKey("RSA", 12, 2));
		SecretKey key = TASSUtil.genInternalKey("SM4", 13, 128);
		assertEquals(key, TASSUtil.getInternalKey("SM4", 13));
		// An SM4 round trip with padding shows the stored secret key is usable for both
		// directions.
		byte[] cipher = TASSUtil.encrypt(key, "SM4/ECB/PKCS5Padding", MESSAGE);
		assertArrayEquals(MESSAGE, TASSUtil.decrypt(key, "SM4/ECB/PKCS5Padding", cipher));
		// 2^254 has a bitLength of 255, yet 256 is expected, so getBits does not just return
		// BigInteger.bitLength.
		assertEquals(256, TASSUtil.getBits(BigInteger.ONE.shiftLeft(254)));
	}

	@Test
	public void sm2EngineRoundTripsWithExternalAndInternalKeys() {
		AsymmetricCipherKeyPair pair = sm2Generator(null).generateKeyPair();
		SM2HsmTASSEngine engine = new SM2HsmTASSEngine();
		engine.init(true, pair.getPublic());
		byte[] cipher = engine.processBlock(MESSAGE, 0, MESSAGE.length);
		engine.init(false, pair.getPrivate());
		// The ciphertext is passed at offset MESSAGE.length inside the concatenated buffer, so
		// decryption must read only that slice.
		assertArrayEquals(MESSAGE, engine.processBlock(Arrays.concatenate(MESSAGE, cipher), MESSAGE.length, cipher.length));

		TASSUtil.genInternalKeyPair("SM2", null, 14, 2, 256);
		// An HsmKeyParameter makes the generator read the pair just stored at index 14, type 2,
		// rather than generate a new one.
		AsymmetricCipherKeyPair internal = sm2Generator(new HsmKeyParameter(14, 2)).generateKeyPair();
		engine.init(true, internal.getPublic());
		cipher = engine.processBlock(MESSAGE, 0, MESSAGE.length);
		engine.init(false, internal.getPrivate());
		assertArrayEquals(MESSAGE, engine.processBlock(cipher, 0, cipher.length));
		// Decrypting the internal key's ciphertext with the unrelated external private key must
		// fail with the engine's message.
		engine.init(false, pair.getPrivate());
		try {
			engine.processBlock(cipher, 0, cipher.length);
			fail("another key does not decrypt");
		} catch (RuntimeCryptoException e) {
			assertEquals("Fail to decrypt ", e.getMessage());
		}
	}

	@Test
	public void sm2SignatureVerifiesWithBouncyCastle() throws Exception {
		AsymmetricCipherKeyPair pair = sm2Generator(null).generateKeyPair();
		SM2HsmTASSSigner signer = new SM2HsmTASSSigner();
		signer.init(true, pair.getPrivate());
		// Differs from MESSAGE only in its last byte. Used as a prefix so that signing or
		// verifying the wrong bytes would fail.
		byte[] changed = "TASS messagf".getBytes(StandardCharsets.UTF_8);
		// Only the MESSAGE slice after the prefix is signed. This is why BouncyCastle verifies
		// over MESSAGE alone.
		byte[] signature = signer.sign(Arrays.concatenate(changed, MESSAGE), changed.length, MESSAGE.length);
		SM2KeyParameters pub = (SM2KeyParameters) pair.getPublic();
		Signature bc = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
		bc.initVerify(ecPublicKey("sm2p256v1", pub.getX(), pub.getY()));
		bc.update(MESSAGE);
		assertTrue(bc.verify(signature));
		signer.init(false, pair.getPublic());
		assertTrue(signer.verify(Arrays.concatenate(changed, MESSAGE), changed.length, MESSAGE.length,
				Arrays.concatenate(changed, signature), changed.length, signature.length));
		// Verification over the altered bytes must return false rather than throw.
		assertFalse(signer.verify(changed, 0, changed.length, signature, 0, signature.length));
	}

	@Test
	public void ecdsaSignatureVerifiesWithBouncyCastle() throws Exception {
		ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec("P-256");
		ECDomainParameters domain = new ECDomainParameters(spec.getCurve(), spec.getG(), spec.getN());
		ECHsmTASSKeyPairGenerator generator = new ECHsmTASSKeyPairGenerator();
		// The curve name picks the HSM curve. The domain is still passed so BouncyCastle can
		// verify against the same point below.
		generator.init(new ECKeyGenerationParameters("P-256", domain, new SecureRandom()));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		ECPublicKeyParameters pub = (ECPublicKeyParameters) pair.getPublic();
		assertEquals(256, ((ECPrivateKeyParameters) pair.getPrivate()).getBits());

		byte[] hash = new byte[32];
		new SecureRandom().nextBytes(hash);
		ECDSAHsmTASSSigner signer = new ECDSAHsmTASSSigner();
		signer.init(true, pair.getPrivate());
		BigInteger[] rs = signer.generateSignature(hash);
		ECDSASigner bc = new ECDSASigner();
		bc.init(false, new org.bouncycastle.crypto.params.ECPublicKeyParameters(pub.getQ(), domain));
		assertTrue(bc.verifySignature(hash, rs[0], rs[1]));
		signer.init(false, pair.getPublic());
		assertTrue(signer.verifySignature(hash, rs[0], rs[1]));
		// Swapping r and s must not verify. This rules out a check that ignores component order.
		assertFalse(signer.verifySignature(hash, rs[1], rs[0]));

		// A P-521 name is refused even with a valid domain; the message echoes the name.
		generator.init(new ECKeyGenerationParameters("P-521", domain, new SecureRandom()));
		try {
			generator.generateKeyPair();
			fail("only P-256 and P-384");
		} catch (RuntimeCryptoException e) {
			assertEquals("Not support this P-521", e.getMessage());
		}
	}

	@Test
	public void keyPairGeneratorsReadInternalPairsByIndex() {
		// Strength 0 is passed with the curve name, and the key size comes from SECP384R1, so the
		// read-back key reports 384 bits.
		KeyPair ec = TASSUtil.genInternalKeyPair("ECDSA", "SECP384R1", 15, 1, 0);
		ECHsmTASSKeyPairGenerator ecGenerator = new ECHsmTASSKeyPairGenerator();
		ecGenerator.init(new ECKeyGenerationParameters(new HsmKeyParameter(15, 1)));
		ECPublicKeyParameters ecPub = (ECPublicKeyParameters) ecGenerator.generateKeyPair().getPublic();
		assertEquals(384, ecPub.getBits());
		assertEquals(((java.security.interfaces.ECPublicKey) ec.getPublic()).getW().getAffineX(),
				ecPub.getQ().getAffineXCoord().toBigInteger());

		// strength 16 << 16 names slot 16: the encryption pair of index 8
		KeyPair rsa = TASSUtil.genInternalKeyPair("RSA", null, 8, 2, 1024);
		RSAHsmTASSKeyPairGenerator rsaGenerator = new RSAHsmTASSKeyPairGenerator();
		// With a null random, the strength field carries the slot in its upper 16 bits.
		rsaGenerator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), null, 16 << 16, 0));
		AsymmetricCipherKeyPair pair = rsaGenerator.generateKeyPair();
		assertEquals(((RSAPublicKey) rsa.getPublic()).getModulus(), ((RSAKeyParameters) pair.getPublic()).getModulus());
		// The expected slots 16 and 34 are twice the indexes 8 and 17, both used with type 2.
		assertEquals("d carries the slot number", BigInteger.valueOf(16), ((RSAKeyParameters) pair.getPrivate()).getExponent());

		// With a random source and a plain 1024 strength, the generator makes a fresh external
		// pair of that modulus size.
		rsaGenerator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 1024, 80));
		RSAKeyParameters external = (RSAKeyParameters) rsaGenerator.generateKeyPair().getPublic();
		assertEquals(1024, external.getModulus().bitLength());

		TASSUtil.genInternalKeyPair("SM2", null, 17, 2, 256);
		SM2PrivateKeyParameters sm2 = (SM2PrivateKeyParameters) sm2Generator(new HsmKeyParameter(17, 2))
				.generateKeyPair().getPrivate();
		assertEquals("d carries the slot number", BigInteger.valueOf(34), sm2.getD());
	}

	/**
	 * A null key gives fresh 256-bit external generation. Otherwise the generator reads the stored
	 * pair named by the index and type.
	 */
	private static SM2HsmTASSKeyPairGenerator sm2Generator(HsmKeyParameter key) {
		SM2HsmTASSKeyPairGenerator generator = new SM2HsmTASSKeyPairGenerator();
		generator.init(key == null ? new SM2KeyGenerationParameters(null, new SecureRandom(), 256, 0, false)
				: new SM2KeyGenerationParameters(key));
		return generator;
	}

	/**
	 * Rebuilds a BouncyCastle public key from the affine coordinates on the named curve, so a JCA
	 * Signature can verify with it.
	 */
	private static BCECPublicKey ecPublicKey(String curve, BigInteger x, BigInteger y) {
		ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curve);
		return new BCECPublicKey("EC", new ECPublicKeySpec(spec.getCurve().createPoint(x, y), spec),
				BouncyCastleProvider.CONFIGURATION);
	}
}
