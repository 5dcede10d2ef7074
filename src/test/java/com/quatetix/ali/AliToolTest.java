/*
 * Tests AliTool.sm2EnvelopToLmk end to end against an HSMStandIn server. open starts the server,
 * writes a swsds.ini pointing the device at its port and password, and gets the shared ISDSCrypto
 * from SwxaDeviceFactory. The test generates an LMK-protected SM2 opener and builds a digital
 * envelope of a random SM2 private key with BouncyCastle. It then checks the imported pair by its
 * public X and by signing, checks the Base64 overload, and checks rejection of a wrong-length
 * buffer and of a different LMK key.
 */
package com.quatetix.ali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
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
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * AliTool's envelope import against the HSM stand-in, through the device that SwxaDeviceFactory
 * hands out.
 */
public class AliToolTest {

	/**
	 * BouncyCastle's sm2p256v1 domain supplies the base point G and the order n for the expected
	 * values.
	 */
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	/**
	 * JUnit deletes the folder holding swsds.ini after the class finishes.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;

	@BeforeClass
	public static void open() throws Exception {
		// The password "pw" here must match the passwd entry written to the ini below.
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[ConnectionPool]\npoolsize=2\n[Timeout]\nconnect=5\n"
					+ "service=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort() + "\npasswd=pw\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
	}

	@AfterClass
	public static void close() throws Exception {
		// Releases the device before stopping the server it connects to.
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	@Test
	public void envelopedKeyPairComesOutUnderTheLmk() throws Exception {
		SM2refKeyPair opener = crypto.generateSM2KeyPairWithLMK(256);
		// Only bytes 168 to 199 are filled, with the opener's D as returned under the LMK; the
		// other 168 bytes stay zero.
		byte[] lmkKeyPair = new byte[200];
		System.arraycopy(opener.getPrivateKey().getD(), 0, lmkKeyPair, 168, 32);

		SecureRandom random = new SecureRandom();
		// A private scalar in the range [1, n-1], as SM2 requires.
		BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), random);
		byte[] envelope = envelope(opener.getPublicKey(), d, random);

		// The output is a public-key structure of pub.size(true) bytes followed by the private-key
		// structure.
		byte[] out = AliTool.sm2EnvelopToLmk(lmkKeyPair, envelope);
		SM2refPublicKey pub = new SM2refPublicKey();
		int pubLength = pub.size(true);
		pub.decode(Arrays.copyOf(out, pubLength), true);
		// The expected public point is d times G; the test compares only its X coordinate with the
		// output.
		ECPoint q = SM2.getG().multiply(d).normalize();
		assertEquals(q.getAffineXCoord().toBigInteger(), new BigInteger(1, pub.getX()));
		SM2refPrivateKey imported = new SM2refPrivateKey();
		imported.decode(Arrays.copyOfRange(out, pubLength, out.length), true);
		// the imported key, still under the LMK, signs for the enveloped public key
		byte[] digest = new byte[32];
		random.nextBytes(digest);
		// The imported key stays under the LMK, and a signature that verifies with the output
		// public key shows that it is the enveloped d.
		SM2refSignature signature = crypto.sm2SignWithEncryptedKey(imported, digest);
		assertTrue(crypto.sm2Verify(new SM2refPublicKey(pub.getX(), pub.getY()), digest, signature));

		String base64 = AliTool.sm2EnvelopToLmk(Base64.toBase64String(lmkKeyPair), Base64.toBase64String(envelope));
		// The Base64 overload must yield the same public-key prefix; only that prefix is compared.
		assertArrayEquals(Arrays.copyOf(out, pubLength), Arrays.copyOf(Base64.decode(base64), pubLength));

		try {
			// A buffer one byte short must be rejected with IllegalArgumentException and this
			// exact message.
			AliTool.sm2EnvelopToLmk(Arrays.copyOf(lmkKeyPair, 199), envelope);
			fail("the LMK key pair is 200 bytes");
		} catch (IllegalArgumentException e) {
			assertEquals("The lmkKeyPair length should be 200", e.getMessage());
		}
		byte[] otherOpener = lmkKeyPair.clone();
		// Replaces only the D slot with a fresh LMK key that cannot open the envelope, so the call
		// must fail with CryptoException.
		System.arraycopy(crypto.generateSM2KeyPairWithLMK(256).getPrivateKey().getD(), 0, otherOpener, 168, 32);
		try {
			AliTool.sm2EnvelopToLmk(otherOpener, envelope);
			fail("another LMK key does not open the envelope");
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Fail to envelopKey2Lmk:"));
		}
	}

	/** The DER envelope of the pair d: a fresh SM4 key under opener's public key, d under SM4-ECB. */
	private static byte[] envelope(SM2refPublicKey opener, BigInteger d, SecureRandom random) throws Exception {
		// A random 16-byte SM4 session key, which is what SM2 encrypts into the envelope.
		byte[] sessionKey = new byte[16];
		random.nextBytes(sessionKey);
		ECDomainParameters domain = new ECDomainParameters(SM2);
		ECPoint openerPoint = SM2.getCurve().createPoint(new BigInteger(1, opener.getX()), new BigInteger(1, opener.getY()));
		SM2Engine sm2 = new SM2Engine(new SM3Digest(), SM2Engine.Mode.C1C3C2);
		sm2.init(true, new ParametersWithRandom(new ECPublicKeyParameters(openerPoint, domain), random));
		// C1C3C2 output for a 16-byte key is 113 bytes: a 0x04 prefix, 32-byte X, 32-byte Y, a
		// 32-byte SM3 hash C3, then 16 bytes of C2.
		byte[] c1c3c2 = sm2.processBlock(sessionKey, 0, sessionKey.length);
		// Slices that layout into the structure: X is bytes 1 to 32, Y 33 to 64, C3 65 to 96, and
		// C2 97 onward; the 0x04 prefix byte is dropped.
		SM2CipherStructure cipher = new SM2CipherStructure(new BigInteger(1, Arrays.copyOfRange(c1c3c2, 1, 33)),
				new BigInteger(1, Arrays.copyOfRange(c1c3c2, 33, 65)), Arrays.copyOfRange(c1c3c2, 65, 97),
				Arrays.copyOfRange(c1c3c2, 97, c1c3c2.length));

		// d is encrypted in place as exactly 32 bytes, that is, two independent 16-byte SM4 blocks
		// in ECB mode with no chaining.
		byte[] encryptedD = BigIntegers.asUnsignedByteArray(32, d);
		SM4Engine sm4 = new SM4Engine();
		sm4.init(true, new KeyParameter(sessionKey));
		sm4.processBlock(encryptedD, 0, encryptedD, 0);
		sm4.processBlock(encryptedD, 16, encryptedD, 16);
		// The uncompressed public point is 65 bytes: 0x04, then X, then Y.
		byte[] q = SM2.getG().multiply(d).normalize().getEncoded(false);
		// The algorithm identifier declares SM4-ECB, matching how encryptedD was produced above.
		return new SM2EnvelopedKey(new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb), cipher, q, encryptedD)
				.getEncoded("DER");
	}
}
