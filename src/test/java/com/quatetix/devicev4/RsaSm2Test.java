package com.quatetix.devicev4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.SyncInfoDataSt;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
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
import org.bouncycastle.crypto.agreement.SM2KeyExchange;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePrivateParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePublicParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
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

	/**
	 * Domain parameters of the sm2p256v1 curve, used for every SM2 key, point and cipher built on
	 * the client.
	 */
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

	/**
	 * As a class rule it is created before open() runs and removed after close(), so the ini file
	 * outlives the device that reads it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;
	/**
	 * Shared by the random test data, the client-side SM2 key generator and the encryption
	 * randomness.
	 */
	private static final SecureRandom random = new SecureRandom();

	@BeforeClass
	public static void open() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		// Started before the device is opened, because opening the device logs in to it.
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			// A single-HSM CMD configuration with logging level 0, a pool of two connections, and
			// connect, service and heartbeat timeouts of 5, 10 and 30.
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

	/**
	 * Lets refused() take lambdas whose bodies throw checked exceptions, which Runnable would not
	 * allow.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only when the call throws CryptoException. A normal return, including false from a
	 * verify call, reaches fail(), and any other exception propagates and fails the test.
	 */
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
		// Reads the device's X and Y as unsigned big-endian integers, so a top bit set in the
		// first byte is not taken as a sign.
		return new ECPublicKeyParameters(
				SM2.getCurve().createPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY())), SM2);
	}

	/** e = SM3(Z || M), Z of the default ID, as the device signs it. */
	private static byte[] sm2Digest(SM2refPublicKey key, byte[] message) {
		// Z is SM3 over ENTL, the ID, the curve coefficients a and b, the base point G and the
		// public key point, each field element as 32 big-endian bytes; e is then SM3(Z || M).
		SM3Digest sm3 = new SM3Digest();
		byte[] id = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
		// ENTL is the ID's length in bits as two big-endian bytes: 16 bytes give 128, so the bytes
		// are 0x00 then 0x80. Writing a zero and then only the low byte holds while the ID is
		// shorter than 32 bytes.
		sm3.update((byte) 0);
		sm3.update((byte) (id.length * 8));
		// Field elements of sm2p256v1 encode to 32 bytes. key.getX() and getY() are hashed as they
		// are, so they must be in the same 32-byte form, or Z differs from the one the device
		// used.
		for (byte[] v : new byte[][] { id, SM2.getCurve().getA().getEncoded(), SM2.getCurve().getB().getEncoded(),
				SM2.getG().getAffineXCoord().getEncoded(), SM2.getG().getAffineYCoord().getEncoded(), key.getX(),
				key.getY() }) {
			sm3.update(v, 0, v.length);
		}
		byte[] z = new byte[32];
		// doFinal writes Z into z and resets the digest, so the same SM3Digest serves for the
		// second hash, which then overwrites z with e.
		sm3.doFinal(z, 0);
		sm3.update(z, 0, z.length);
		sm3.update(message, 0, message.length);
		sm3.doFinal(z, 0);
		return z;
	}

	/**
	 * SM2Signer derives Z itself from the key and its default ID, so it is fed the raw message
	 * while the device was given the precomputed e. The check passes only when both sides used the
	 * same Z. PlainDSAEncoding reads r and s as fixed-length values one after the other, which is
	 * the layout encode() must give.
	 */
	private static boolean sm2Verifies(SM2refPublicKey key, byte[] message, SM2refSignature signature)
			throws Exception {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		signer.init(false, sm2(key));
		signer.update(message, 0, message.length);
		return signer.verifySignature(signature.encode());
	}

	/** 04 x y C3 C2 of BouncyCastle as the device's structure. */
	private static SM2refCipher sm2Encrypt(SM2refPublicKey key, byte[] input) throws Exception {
		// C1C3C2 output is 04, then x (32 bytes), y (32), the SM3 hash C3 (32), and C2 as long as
		// the input. For 100 input bytes, c is 1 + 96 + 100 = 197 bytes.
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(sm2(key), random));
		byte[] c = engine.processBlock(input, 0, input.length);
		// The leading 04 is dropped. The structure takes x and y, then C2 from offset 97, then C3
		// from offsets 65 to 97, so the last two slices are passed in the reverse of their stream
		// order.
		return new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
				Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97));
	}

	private static byte[] sm2Decrypt(SM2refPrivateKey key, SM2refCipher cipher) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, key.getD()), SM2));
		byte[] body = cipher.encode();
		// Rebuilds BouncyCastle's C1C3C2 form from encode(). The test treats the first 96 bytes of
		// the body as x, y and the hash, skips the four bytes at offsets 96 to 99, and takes C2
		// from offset 100. For 136 data bytes, c is 97 + 136 = 233 bytes.
		byte[] c = new byte[97 + cipher.getCLength()];
		// SM2Engine expects C1 as an uncompressed point, which starts with 04.
		c[0] = 4;
		System.arraycopy(body, 0, c, 1, 96);
		System.arraycopy(body, 100, c, 97, cipher.getCLength());
		return engine.processBlock(c, 0, c.length);
	}

	private static SM2refKeyPair sm2Pair() {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(SM2, random));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		// getAffineXCoord and getAffineYCoord require a normalized point.
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
		// asUnsignedByteArray pads d to 32 bytes, so a private scalar with leading zero bytes
		// keeps the same fixed width as the coordinates.
		return new SM2refKeyPair(new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()),
				new SM2refPrivateKey(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD())));
	}

	// ---- SM2 jobs

	@Test
	public void sm2InternalPairsFillTheirSlotsAndAreDeleted() throws Exception {
		// Slot 1 of index 1 is generated on the device and slot 2 receives a pair made on the
		// client, so both ways of filling a slot are covered.
		crypto.generateSM2KeyPair(1, 1, 256);
		SM2refKeyPair imported = sm2Pair();
		crypto.sm2ImportKeyPair(1, 2, imported.getPublicKey(), imported.getPrivateKey());
		// The assertions in this class expect entry (index − 1) × 2 + (slot − 1) of the status
		// array to hold the key's bit length. Index 1 gives entries 0 and 1 here, index 6 slot 1
		// gives entry 10 below, and RSA index 3 slots 1 and 2 give entries 4 and 5.
		int[] status = crypto.getKeyStatus(3);
		assertEquals(256, status[0]);
		assertEquals(256, status[1]);
		assertEquals(imported.getPublicKey().toString(), crypto.getSM2PublicKey(1, 2).toString());
		assertTrue(crypto.isKeyExisting(1, 131328));

		crypto.deleteSM2KeyPair(1, 1);
		crypto.deleteSM2KeyPair(1, 2);
		// Both entries for index 1 must drop back to 0 once the pairs are deleted.
		assertEquals(0, crypto.getKeyStatus(3)[0] + crypto.getKeyStatus(3)[1]);
		// After deletion there is no public key left to read in slot 1, and index 101 is expected
		// to be refused outright.
		refused(() -> crypto.getSM2PublicKey(1, 1));
		refused(() -> crypto.generateSM2KeyPair(101, 1, 256));
	}

	@Test
	public void sm2InternalSignatureAndCipherCheckOutWithBouncyCastle() throws Exception {
		crypto.generateSM2KeyPair(2, 1, 256);
		crypto.generateSM2KeyPair(2, 2, 256);
		SM2refPublicKey signKey = crypto.getSM2PublicKey(2, 1);
		byte[] message = "a message".getBytes(StandardCharsets.UTF_8);
		// The device signs the precomputed e, while sm2Verifies hashes the message itself. A
		// single changed letter in the message must make the client check fail.
		SM2refSignature signature = crypto.sm2Sign(2, 1, sm2Digest(signKey, message));
		assertTrue(sm2Verifies(signKey, message, signature));
		assertFalse(sm2Verifies(signKey, "a massage".getBytes(StandardCharsets.UTF_8), signature));
		assertTrue(crypto.sm2Verify(2, 1, sm2Digest(signKey, message), signature));
		// Swapping r and s, and checking slot 1's signature against the different key in slot 2,
		// must each raise CryptoException rather than return false.
		refused(() -> crypto.sm2Verify(2, 1, sm2Digest(signKey, message), new SM2refSignature(signature.getS(), signature.getR())));
		refused(() -> crypto.sm2Verify(2, 2, sm2Digest(signKey, message), signature));

		byte[] data = bytes(100);
		// Decryption is checked with a client-made ciphertext and with one made by the device. A
		// ciphertext made for slot 1's key must then fail under slot 2's key.
		assertArrayEquals(data, crypto.sm2Decrypt(2, 2, sm2Encrypt(crypto.getSM2PublicKey(2, 2), data)));
		assertArrayEquals(data, crypto.sm2Decrypt(2, 2, crypto.sm2Encrypt(2, 2, data)));
		SM2refCipher other = crypto.sm2Encrypt(2, 1, data);
		refused(() -> crypto.sm2Decrypt(2, 2, other));
	}

	@Test
	public void sm2ExternalPairSignsAndDecryptsAsBouncyCastle() throws Exception {
		// The pair is returned to the test, and every call below passes the key itself instead of
		// an index.
		SM2refKeyPair pair = crypto.generateSM2KeyPair(256);
		byte[] message = bytes(50);
		byte[] e = sm2Digest(pair.getPublicKey(), message);
		SM2refSignature signature = crypto.sm2Sign(pair.getPrivateKey(), e);
		assertTrue(sm2Verifies(pair.getPublicKey(), message, signature));
		assertTrue(crypto.sm2Verify(pair.getPublicKey(), e, signature));
		// Flips one bit of e after signing. The lambda sees the change because it captures the
		// array reference.
		e[0] ^= 1;
		refused(() -> crypto.sm2Verify(pair.getPublicKey(), e, signature));

		byte[] data = bytes(136);
		// Covers both directions: the device encrypts and the client decrypts, then the client
		// encrypts and the device decrypts.
		assertArrayEquals(data, sm2Decrypt(pair.getPrivateKey(), crypto.sm2Encrypt(pair.getPublicKey(), data)));
		assertArrayEquals(data, crypto.sm2Decrypt(pair.getPrivateKey(), sm2Encrypt(pair.getPublicKey(), data)));
		refused(() -> crypto.generateSM2KeyPair(255));
	}

	@Test
	public void sm2KeyAgreementMatchesBouncyCastleAndSyncImportFillsTheSlot() throws Exception {
		// Index 5 slot 2 holds the device side's long-term key. ownTmp is that side's ephemeral
		// pair, and op and opTmp are the peer's long-term and ephemeral pairs, all made on the
		// client.
		crypto.generateSM2KeyPair(5, 2, 256);
		SM2refKeyPair ownTmp = sm2Pair();
		SM2refKeyPair op = sm2Pair();
		SM2refKeyPair opTmp = sm2Pair();
		byte[] ownId = "alice".getBytes(StandardCharsets.UTF_8);
		byte[] opId = "bob".getBytes(StandardCharsets.UTF_8);
		byte[] key = crypto.keyAgreement_SM2(1, 5, ownTmp.getPublicKey(), ownTmp.getPrivateKey(), op.getPublicKey(),
				opTmp.getPublicKey(), 128, ownId, opId);

		// BouncyCastle plays the peer with op, opTmp and the ID "bob". The false flag makes it the
		// responder, so the device's result is compared as the initiator's. It derives 128 bits
		// from the device key at index 5 and ownTmp under "alice", and the resulting 16 bytes must
		// equal the device's key.
		SM2KeyExchange responder = new SM2KeyExchange();
		responder.init(new ParametersWithID(new SM2KeyExchangePrivateParameters(false,
				new ECPrivateKeyParameters(new BigInteger(1, op.getPrivateKey().getD()), SM2),
				new ECPrivateKeyParameters(new BigInteger(1, opTmp.getPrivateKey().getD()), SM2)), opId));
		assertArrayEquals(responder.calculateKey(128, new ParametersWithID(new SM2KeyExchangePublicParameters(
				sm2(crypto.getSM2PublicKey(5, 2)), sm2(ownTmp.getPublicKey())), ownId)), key);
		// Index 6 holds no key yet; the sync import below fills it, so these two steps must stay
		// in this order for the refusal to hold.
		refused(() -> crypto.keyAgreement_SM2(0, 6, ownTmp.getPublicKey(), ownTmp.getPrivateKey(), op.getPublicKey(),
				opTmp.getPublicKey(), 128, ownId, opId));

		// The returned structure must report index 6. The slot must then read back op's public
		// key, with 256 in status entry (6 − 1) × 2 + 0 = 10.
		SyncInfoDataSt sync = crypto.sm2SyncImportKeyPair(6, 1, op.getPublicKey(), op.getPrivateKey(), "127.0.0.1");
		assertEquals(6, sync.getKeyIndex());
		assertEquals(op.getPublicKey().toString(), crypto.getSM2PublicKey(6, 1).toString());
		assertEquals(256, crypto.getKeyStatus(3)[10]);
		// A second sync import into the now filled slot, naming another address, must be refused.
		refused(() -> crypto.sm2SyncImportKeyPair(6, 1, op.getPublicKey(), op.getPrivateKey(), "127.0.0.2"));
	}

	// ---- RSA on the client

	private static RSAKeyParameters rsa(IRSArefPublicKey key) throws Exception {
		// The test treats encode() as a 4-byte header followed by a modulus and an exponent of
		// equal length. A 260-byte encoding, for example, gives a 128-byte modulus at offset 4 and
		// a 128-byte exponent at offset 132.
		byte[] s = key.encode();
		int len = (s.length - 4) / 2;
		return new RSAKeyParameters(false, new BigInteger(1, Arrays.copyOfRange(s, 4, 4 + len)),
				new BigInteger(1, Arrays.copyOfRange(s, 4 + len, s.length)));
	}

	/** The PKCS#1 v1.5 block of a SHA-256 signature, for a raw private key operation. */
	private static byte[] rsaSignBlock(IRSArefPublicKey key, byte[] message) {
		SHA256Digest sha = new SHA256Digest();
		sha.update(message, 0, message.length);
		// info is 51 bytes: the fixed 19-byte prefix, then the 32-byte SHA-256 digest that doFinal
		// writes at offset 19.
		byte[] info = Arrays.copyOf(Hex.decode("3031300d060960864801650304020105000420"), 51);
		sha.doFinal(info, 19);
		// For a 1024-bit key the block is 128 bytes. Byte 0 stays 0, byte 1 becomes 1, bytes 2 to
		// 75 are 0xFF, byte 76 stays 0 as the separator, and info fills bytes 77 to 127.
		byte[] block = new byte[key.getBits() / 8];
		Arrays.fill(block, 2, block.length - info.length - 1, (byte) 0xFF);
		block[1] = 1;
		System.arraycopy(info, 0, block, block.length - info.length, info.length);
		return block;
	}

	private static boolean rsaVerifies(IRSArefPublicKey key, byte[] message, byte[] signature) throws Exception {
		// RSADigestSigner recovers the padded block with the public key and compares it with its
		// own SHA-256 encoding, so this passes only if the device's raw result matches what
		// rsaSignBlock built.
		RSADigestSigner verifier = new RSADigestSigner(new SHA256Digest());
		verifier.init(false, rsa(key));
		verifier.update(message, 0, message.length);
		return verifier.verifySignature(signature);
	}

	/** Encrypts with PKCS#1 v1.5; a raw private key operation gives 00 02 PS 00 data. */
	private static byte[] rsaEncrypt(IRSArefPublicKey key, byte[] data) throws Exception {
		// Type 2 padding puts random nonzero bytes before the data, so each call gives a different
		// ciphertext. The device's raw private operation must then expose the padded block.
		PKCS1Encoding encoding = new PKCS1Encoding(new RSAEngine());
		encoding.init(true, new ParametersWithRandom(rsa(key), random));
		return encoding.processBlock(data, 0, data.length);
	}

	/**
	 * Checks the block type byte, the zero just before the data, and the data itself; byte 0 and
	 * the random filler are not checked. For 40 data bytes in a 128-byte block, the zero is at
	 * offset 87.
	 */
	private static void assertPkcs1Block(byte[] data, byte[] block) {
		assertEquals(2, block[1]);
		assertEquals(0, block[block.length - data.length - 1]);
		assertArrayEquals(data, Arrays.copyOfRange(block, block.length - data.length, block.length));
	}

	// ---- RSA jobs

	@Test
	public void rsaInternalPairsFillTheirSlotsAndAreDeleted() throws Exception {
		// Slot 1 of index 3 gets 1024 bits from the device and slot 2 gets an imported 2048-bit
		// pair, so the two status entries show which slot is which.
		crypto.generateRSAKeyPair(3, 1, 1024);
		RSArefKeyPair imported = crypto.generateRSAKeyPair(2048);
		crypto.rsaImportKeyPair(3, 2, imported.getPublicKey(), imported.getPrivateKey());
		int[] status = crypto.getKeyStatus(4);
		assertEquals(1024, status[4]);
		assertEquals(2048, status[5]);
		assertEquals(imported.getPublicKey().toString(), crypto.getRSAPublicKey(3, 2).toString());

		crypto.deleteRSAKeyPair(3, 1);
		crypto.deleteRSAKeyPair(3, 2);
		assertFalse(crypto.isKeyExisting(3, 66048));
		refused(() -> crypto.getRSAPublicKey(3, 1));
		refused(() -> crypto.generateRSAKeyPair(101, 1, 1024));

		// The same imported pair is sync-imported into index 7 slot 2. Its address list must hold
		// only the one address given, and status entry (7 − 1) × 2 + 1 = 13 must show 2048 bits.
		SyncInfoDataSt sync = crypto.rsaSyncImportKeyPair(7, 2, imported.getPublicKey(), imported.getPrivateKey(), "127.0.0.1");
		assertEquals(Arrays.asList("127.0.0.1"), sync.getHsmIpList());
		assertEquals(2048, crypto.getKeyStatus(4)[13]);
	}

	@Test
	public void rsaInternalSignatureAndCipherCheckOutWithBouncyCastle() throws Exception {
		// Slot 1 (2048 bits) is used for signing and slot 2 (1024 bits) for decryption.
		crypto.generateRSAKeyPair(4, 1, 2048);
		crypto.generateRSAKeyPair(4, 2, 1024);
		IRSArefPublicKey signKey = crypto.getRSAPublicKey(4, 1);
		byte[] message = "a message".getBytes(StandardCharsets.UTF_8);
		byte[] block = rsaSignBlock(signKey, message);
		// The private operation is raw, so the test supplies the fully padded block and gets back
		// a plain PKCS#1 v1.5 signature. The public operation must return that block unchanged.
		byte[] signature = crypto.rsaPrivateKeyOperation(4, 1, block);
		assertTrue(rsaVerifies(signKey, message, signature));
		assertFalse(rsaVerifies(signKey, "a massage".getBytes(StandardCharsets.UTF_8), signature));
		assertArrayEquals(block, crypto.rsaPublicKeyOperation(4, 1, signature));

		byte[] data = bytes(40);
		assertPkcs1Block(data, crypto.rsaPrivateKeyOperation(4, 2, rsaEncrypt(crypto.getRSAPublicKey(4, 2), data)));
		// block was built for the 2048-bit key and is 256 bytes, twice the size of slot 2's
		// 1024-bit key, and the device must refuse it.
		refused(() -> crypto.rsaPrivateKeyOperation(4, 2, block));
	}

	@Test
	public void rsaExternalPairWorksAsBouncyCastle() throws Exception {
		RSArefKeyPair pair = crypto.generateRSAKeyPair(1024);
		byte[] message = bytes(20);
		byte[] signature = crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), rsaSignBlock(pair.getPublicKey(), message));
		assertTrue(rsaVerifies(pair.getPublicKey(), message, signature));

		byte[] data = bytes(30);
		assertPkcs1Block(data, crypto.rsaPrivateKeyOperation(pair.getPrivateKey(), rsaEncrypt(pair.getPublicKey(), data)));
		// The device's raw public operation is compared with BouncyCastle's RSAEngine on the same
		// signature, whose 128 bytes match a 1024-bit key.
		RSAEngine raw = new RSAEngine();
		raw.init(true, rsa(pair.getPublicKey()));
		assertArrayEquals(raw.processBlock(signature, 0, 128), crypto.rsaPublicKeyOperation(pair.getPublicKey(), signature));

		// The second argument sets the public exponent, which the test reads back as 3 from the
		// encoded public key.
		RSArefKeyPair small = crypto.generateRSAKeyPair(1024, 3);
		assertEquals(BigInteger.valueOf(3), rsa(small.getPublicKey()).getExponent());
		// 128 bytes of 0xFF is 2^1024 − 1, which is not below any 1024-bit modulus, so the public
		// operation must refuse it.
		byte[] tooLarge = new byte[128];
		Arrays.fill(tooLarge, (byte) 0xFF);
		refused(() -> crypto.rsaPublicKeyOperation(small.getPublicKey(), tooLarge));
	}

	@Test
	public void rsaPairByLabel() throws Exception {
		RSArefKeyPair pair = crypto.generateRSAKeyPair(1024);
		// The pair is stored under a text label, and every later call names it by that label
		// instead of by index and slot.
		crypto.rsaImportKeyPair("rsa label", pair.getPublicKey(), pair.getPrivateKey());
		assertEquals(pair.getPublicKey().toString(), crypto.getRSAPublicKey("rsa label").toString());
		byte[] data = bytes(30);
		assertPkcs1Block(data, crypto.rsaPrivateKeyOperation("rsa label", rsaEncrypt(pair.getPublicKey(), data)));
		byte[] block = rsaSignBlock(pair.getPublicKey(), data);
		// A private and then a public operation under the label must return the signature block
		// unchanged.
		assertArrayEquals(block, crypto.rsaPublicKeyOperation("rsa label", crypto.rsaPrivateKeyOperation("rsa label", block)));

		// A label holding only the public key accepts the import but must refuse the private
		// operation.
		crypto.rsaImportKeyPair("public only", pair.getPublicKey(), null);
		refused(() -> crypto.rsaPrivateKeyOperation("public only", block));
		// Once deleted, the label can no longer be read.
		crypto.rsaDeleteKeyPair("rsa label");
		refused(() -> crypto.getRSAPublicKey("rsa label"));
	}
}
