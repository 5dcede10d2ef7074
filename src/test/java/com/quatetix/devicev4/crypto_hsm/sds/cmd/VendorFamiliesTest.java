package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.rsa.RSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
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
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();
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
		return crypto.getIndexByLabel(3, label.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] gcm(int mode, byte[] key, byte[] iv, byte[] aad, byte[] in) throws Exception {
		Cipher cipher = Cipher.getInstance("SM4/GCM/NoPadding", BC);
		cipher.init(mode, new SecretKeySpec(key, "SM4"), new GCMParameterSpec(128, iv));
		cipher.updateAAD(aad);
		return cipher.doFinal(in);
	}

	private static ECPoint point(SM2refPublicKey key) {
		return SM2.getCurve().createPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()));
	}

	/** SM2 verification of a signature of the digest e (GM/T 0003). */
	private static boolean sm2Verifies(SM2refPublicKey key, byte[] e, SM2refSignature signature) {
		BigInteger r = new BigInteger(1, signature.getR());
		BigInteger s = new BigInteger(1, signature.getS());
		BigInteger t = r.add(s).mod(SM2.getN());
		BigInteger x1 = SM2.getG().multiply(s).add(point(key).multiply(t)).normalize().getAffineXCoord().toBigInteger();
		return new BigInteger(1, e).add(x1).mod(SM2.getN()).equals(r);
	}

	/** SM2 encryption on the client, as an SM2refCipher (x, y, M, C). */
	private static SM2refCipher sm2Encrypt(SM2refPublicKey key, byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point(key), SM2), RANDOM));
		byte[] c = engine.processBlock(data, 0, data.length);
		return new SM2refCipher(Arrays.copyOfRange(c, 1, 33), Arrays.copyOfRange(c, 33, 65),
				Arrays.copyOfRange(c, 97, c.length), Arrays.copyOfRange(c, 65, 97));
	}

	private static byte[] concat(byte[]... parts) {
		byte[] out = new byte[0];
		for (byte[] part : parts) {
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
		byte[] wrapped = gcm(Cipher.ENCRYPT_MODE, kekValue, iv, aad, key);
		byte[] blob = concat(BytesUtil.int2bytes(16), Arrays.copyOf(wrapped, 16), BytesUtil.int2bytes(16),
				Arrays.copyOfRange(wrapped, 16, 32));
		byte[] underLmk = crypto.encryptFromKEKToLMK(SM4_GCM, kekIndex, null, iv, aad, blob);
		byte[] data = random(40);
		byte[] gcmOut = crypto.encryptWithCipherKeyGCM(SM4_GCM, underLmk, iv, data, aad);
		assertArrayEquals(gcm(Cipher.ENCRYPT_MODE, key, iv, aad, data), gcmOut);
		assertArrayEquals(data, crypto.decryptWithCipherKeyGCM(SM4_GCM, underLmk, iv, gcmOut, aad));
		byte[] back = crypto.encryptFromLMKToKEK(SM4_GCM, kekIndex, null, iv, aad, underLmk);
		assertArrayEquals(key, gcm(Cipher.DECRYPT_MODE, kekValue, iv, aad, concat(Arrays.copyOfRange(back, 4, 20),
				Arrays.copyOfRange(back, 24, 40))));
		Cipher cbc = Cipher.getInstance("SM4/CBC/NoPadding", BC);
		byte[] iv16 = random(16);
		cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv16));
		byte[] block = random(32);
		assertArrayEquals(cbc.doFinal(block), crypto.encryptWithCipherKey(SM4_CBC, underLmk, iv16, block));
		// generated keys and key pairs under the LMK
		byte[] generated = crypto.generateKeyWithLMK(256);
		assertEquals(32, generated.length);
		assertArrayEquals(block, crypto.decryptWithCipherKey(0x402, generated, iv16,
				crypto.encryptWithCipherKey(0x402, generated, iv16, block)));
		SM2refKeyPair sm2 = crypto.generateSM2KeyPairWithLMK(256);
		byte[] e = random(32);
		assertTrue(sm2Verifies(sm2.getPublicKey(), e, crypto.sm2SignWithEncryptedKey(sm2.getPrivateKey(), e)));
		assertArrayEquals(data, crypto.sm2DecryptWithEncryptedKey(sm2.getPrivateKey(), sm2Encrypt(sm2.getPublicKey(),
				data)));
		RSArefKeyPair rsa = crypto.generateRSAKeyPairWithLMK(2048);
		RSArefPublicKeyLite rsaPublic = (RSArefPublicKeyLite) rsa.getPublicKey();
		BigInteger x = new BigInteger(1, random(200));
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
		byte[] envelope = concat(BytesUtil.int2bytes(0x2001), Arrays.copyOf(sessionCipher.encode(), 240 - 4),
				new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()).encode(),
				ecb.doFinal(BigIntegers.asUnsignedByteArray(32, d)));
		byte[] opened = crypto.envelopKey2Lmk(sm2.getPrivateKey().encode(), envelope);
		SM2refPublicKey openedPublic = new SM2refPublicKey(q.getAffineXCoord().getEncoded(),
				q.getAffineYCoord().getEncoded());
		SM2refPrivateKey openedKey = new SM2refPrivateKey();
		openedKey.decode(opened);
		assertTrue(sm2Verifies(openedPublic, e, crypto.sm2SignWithEncryptedKey(openedKey, e)));
		// refused: a changed GCM tag, an envelope for another key
		gcmOut[gcmOut.length - 1] ^= 1;
		try {
			crypto.decryptWithCipherKeyGCM(SM4_GCM, underLmk, iv, gcmOut, aad);
			fail("a changed tag decrypted");
		} catch (CryptoException expected) {
		}
		try {
			crypto.envelopKey2Lmk(crypto.generateSM2KeyPairWithLMK(256).getPrivateKey().encode(), envelope);
			fail("another LMK key opened the envelope");
		} catch (CryptoException expected) {
		}
	}
}
