package com.quatetix.devicev4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * RSA and SM2 through the CMD path against the HSM stand-in; device results are checked with plain
 * BouncyCastle.
 */
public class RsaSm2Test {

	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;
	private static final SecureRandom random = new SecureRandom();

	@BeforeClass
	public static void open() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[ConnectionPool]\npoolsize=2\n"
					+ "[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort()
					+ "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
		}
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
	}

	@AfterClass
	public static void close() throws Exception {
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	private interface Call {
		void run() throws Exception;
	}

	private static void refused(Call call) throws Exception {
		try {
			call.run();
			fail("not refused");
		} catch (CryptoException expected) {
		}
	}

	private static byte[] bytes(int length) {
		byte[] data = new byte[length];
		random.nextBytes(data);
		return data;
	}

	// ---- SM2 on the client

	private static ECPublicKeyParameters sm2(SM2refPublicKey key) {
		return new ECPublicKeyParameters(
				SM2.getCurve().createPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY())), SM2);
	}

	/** e = SM3(Z || M), Z of the default ID, as the device signs it. */
	private static byte[] sm2Digest(SM2refPublicKey key, byte[] message) {
		SM3Digest sm3 = new SM3Digest();
		byte[] id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
		sm3.update((byte) 0);
		sm3.update((byte) (id.length * 8));
		for (byte[] v : new byte[][] { id, SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
				SM2.getG().getAffineXCoord().getEncoded(), SM2.getG().getAffineYCoord().getEncoded(), key.getX(),
				key.getY() }) {
			sm3.update(v, 0, v.length);
		}
		byte[] z = new byte[32];
		sm3.doFinal(z, 0);
		sm3.update(z, 0, z.length);
		sm3.update(message, 0, message.length);
		sm3.doFinal(z, 0);
		return z;
	}

	private static boolean sm2Verifies(SM2refPublicKey key, byte[] message, SM2refSignature signature)
			throws Exception {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		signer.init(false, sm2(key));
		signer.update(message, 0, message.length);
		return signer.verifySignature(signature.encode());
	}

	/** 04 x y C3 C2 of BouncyCastle as the device's structure. */
	private static SM2refCipher sm2Encrypt(SM2refPublicKey key, byte[] input) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(sm2(key), random));
		byte[] c = engine.processBlock(input, 0, input.length);
		return new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
				Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97));
	}

	private static byte[] sm2Decrypt(SM2refPrivateKey key, SM2refCipher cipher) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, key.getD()), SM2));
		byte[] body = cipher.encode();
		byte[] c = new byte[97 + cipher.getCLength()];
		c[0] = 4;
		System.arraycopy(body, 0, c, 1, 96);
		System.arraycopy(body, 100, c, 97, cipher.getCLength());
		return engine.processBlock(c, 0, c.length);
	}

	private static SM2refKeyPair sm2Pair() {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(SM2, random));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
		return new SM2refKeyPair(new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()),
				new SM2refPrivateKey(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())));
	}

	// ---- SM2 jobs

	@Test
	public void sm2InternalPairsFillTheirSlotsAndAreDeleted() throws Exception {
		crypto.generateSM2KeyPair(1, 1, 256);
		SM2refKeyPair imported = sm2Pair();
		crypto.sm2ImportKeyPair(1, 2, imported.getPublicKey(), imported.getPrivateKey());
		int[] status = crypto.getKeyStatus(3);
		assertEquals(256, status[0]);
		assertEquals(256, status[1]);
		assertEquals(imported.getPublicKey().toString(), crypto.getSM2PublicKey(1, 2).toString());
		assertTrue(crypto.isKeyExisting(1, 131328));

		crypto.deleteSM2KeyPair(1, 1);
		crypto.deleteSM2KeyPair(1, 2);
		assertEquals(0, crypto.getKeyStatus(3)[0] + crypto.getKeyStatus(3)[1]);
		refused(() -> crypto.getSM2PublicKey(1, 1));
		refused(() -> crypto.generateSM2KeyPair(101, 1, 256));
	}

	@Test
	public void sm2InternalSignatureAndCipherCheckOutWithBouncyCastle() throws Exception {
		crypto.generateSM2KeyPair(2, 1, 256);
		crypto.generateSM2KeyPair(2, 2, 256);
		SM2refPublicKey signKey = crypto.getSM2PublicKey(2, 1);
		byte[] message = "a message".getBytes(StandardCharsets.UTF_8);
		SM2refSignature signature = crypto.sm2Sign(2, 1, sm2Digest(signKey, message));
		assertTrue(sm2Verifies(signKey, message, signature));
		assertFalse(sm2Verifies(signKey, "a massage".getBytes(StandardCharsets.UTF_8), signature));
		assertTrue(crypto.sm2Verify(2, 1, sm2Digest(signKey, message), signature));
		refused(() -> crypto.sm2Verify(2, 1, sm2Digest(signKey, message), new SM2refSignature(signature.getS(), signature.getR())));
		refused(() -> crypto.sm2Verify(2, 2, sm2Digest(signKey, message), signature));

		byte[] data = bytes(100);
		assertArrayEquals(data, crypto.sm2Decrypt(2, 2, sm2Encrypt(crypto.getSM2PublicKey(2, 2), data)));
		assertArrayEquals(data, crypto.sm2Decrypt(2, 2, crypto.sm2Encrypt(2, 2, data)));
		SM2refCipher other = crypto.sm2Encrypt(2, 1, data);
		refused(() -> crypto.sm2Decrypt(2, 2, other));
	}

	@Test
	public void sm2ExternalPairSignsAndDecryptsAsBouncyCastle() throws Exception {
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256);
		byte[] message = bytes(50);
		byte[] e = sm2Digest(pair.getPublicKey(), message);
		SM2refSignature signature = crypto.sm2Sign(pair.getPrivateKey(), e);
		assertTrue(sm2Verifies(pair.getPublicKey(), message, signature));
		assertTrue(crypto.sm2Verify(pair.getPublicKey(), e, signature));
		e[0] ^= 1;
		refused(() -> crypto.sm2Verify(pair.getPublicKey(), e, signature));

		byte[] data = bytes(136);
		assertArrayEquals(data, sm2Decrypt(pair.getPrivateKey(), crypto.sm2Encrypt(pair.getPublicKey(), data)));
		assertArrayEquals(data, crypto.sm2Decrypt(pair.getPrivateKey(), sm2Encrypt(pair.getPublicKey(), data)));
		refused(() -> crypto.generateSM2KeyPair(255));
	}
}
