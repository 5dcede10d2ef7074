package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.dilithium.DilithiumRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.falcon.FalconRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberRefKeyPair;
import com.quatetix.devicev4.gb.struct.key.kyber.KyberWrappedKey;
import com.quatetix.devicev4.gb.struct.key.sphincsplus.SphincsPlusRefKeyPair;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.pqc.crypto.MessageSigner;
import org.bouncycastle.pqc.crypto.falcon.FalconParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconPublicKeyParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconSigner;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSAPublicKeyParameters;
import org.bouncycastle.pqc.crypto.mldsa.MLDSASigner;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMExtractor;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMGenerator;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusPublicKeyParameters;
import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusSigner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * The post-quantum calls through the CMD path against the HSM stand-in; results checked with
 * BouncyCastle on this side.
 */
public class CMDCrypto010PostQuantumTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	static ISDSCrypto crypto;
	static final SecureRandom random = new SecureRandom();

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[ConnectionPool]\npoolsize=1\n[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM1]\n"
					+ "ip=127.0.0.1\nport=" + hsm.getPort() + "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
		}
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	static byte[] random(int length) {
		byte[] data = new byte[length];
		random.nextBytes(data);
		return data;
	}

	static void refused(Callable<?> call) throws Exception {
		try {
			call.call();
			fail("accepted");
		} catch (CryptoException expected) {
		}
	}

	private static boolean verifies(Signer verifier, byte[] data, byte[] signature) {
		verifier.update(data, 0, data.length);
		return verifier.verifySignature(signature);
	}

	private static boolean verifies(MessageSigner verifier, byte[] data, byte[] signature) {
		return verifier.verifySignature(data, signature);
	}

	@Test
	public void kyberSharesTheSecretBothWays() throws Exception {
		for (int level : new int[] { 1, 3 }) {
			KyberRefKeyPair pair = crypto.generateKyberKeyPair(level);
			KyberWrappedKey wrapped = crypto.kyberEncap(pair.getPublicKey());
			assertEquals(32, wrapped.getSharedKey().length);
			assertArrayEquals(wrapped.getSharedKey(), crypto.kyberDecap(pair.getPrivateKey(), wrapped.getKeyCipher()));
			MLKEMParameters p = level == 1 ? MLKEMParameters.ml_kem_512 : MLKEMParameters.ml_kem_768;
			assertArrayEquals(wrapped.getSharedKey(), new MLKEMExtractor(new MLKEMPrivateKeyParameters(p,
					pair.getPrivateKey().getKeyData())).extractSecret(wrapped.getKeyCipher()));
			SecretWithEncapsulation mine = new MLKEMGenerator(random)
					.generateEncapsulated(new MLKEMPublicKeyParameters(p, pair.getPublicKey().getKeyData()));
			assertArrayEquals(mine.getSecret(), crypto.kyberDecap(pair.getPrivateKey(), mine.getEncapsulation()));
		}
		refused(() -> crypto.generateKyberKeyPair(2));
		KyberRefKeyPair pair = crypto.generateKyberKeyPair(1);
		refused(() -> crypto.kyberDecap(pair.getPrivateKey(), new byte[1088]));
	}

	@Test
	public void dilithiumSignsForBouncyCastle() throws Exception {
		for (int level : new int[] { 2, 3 }) {
			DilithiumRefKeyPair pair = crypto.generateDilithiumKeyPair(level);
			byte[] data = random(level == 2 ? 32 : 48);
			byte[] signature = crypto.dilithiumSign(pair.getPrivateKey(), 0, data);
			assertArrayEquals("deterministic", signature, crypto.dilithiumSign(pair.getPrivateKey(), 0, data));
			assertFalse("randomized", Arrays.equals(signature, crypto.dilithiumSign(pair.getPrivateKey(), 1, data)));
			assertTrue(crypto.dilithiumVerify(pair.getPublicKey(), data, signature));
			MLDSASigner verifier = new MLDSASigner();
			verifier.init(false, new MLDSAPublicKeyParameters(level == 2 ? MLDSAParameters.ml_dsa_44
					: MLDSAParameters.ml_dsa_65, pair.getPublicKey().getKeyData()));
			assertTrue(verifies(verifier, data, signature));
			data[0] ^= 1;
			assertFalse(verifies(verifier, data, signature));
			refused(() -> crypto.dilithiumVerify(pair.getPublicKey(), data, signature));
		}
		DilithiumRefKeyPair pair = crypto.generateDilithiumKeyPair(2);
		refused(() -> crypto.dilithiumSign(pair.getPrivateKey(), 0, new byte[48]));
	}

	@Test
	public void falconSignsForBouncyCastle() throws Exception {
		for (int level : new int[] { 1, 5 }) {
			FalconRefKeyPair pair = crypto.generateFalconKeyPair(level);
			byte[] data = random(level == 1 ? 32 : 64);
			byte[] signature = crypto.falconSign(pair.getPrivateKey(), data);
			assertTrue(crypto.falconVerify(pair.getPublicKey(), data, signature));
			byte[] h = pair.getPublicKey().getKeyData();
			FalconSigner verifier = new FalconSigner();
			verifier.init(false, new FalconPublicKeyParameters(level == 1 ? FalconParameters.falcon_512
					: FalconParameters.falcon_1024, Arrays.copyOfRange(h, 1, h.length)));
			assertTrue(verifies(verifier, data, signature));
			data[0] ^= 1;
			assertFalse(verifies(verifier, data, signature));
			refused(() -> crypto.falconVerify(pair.getPublicKey(), data, signature));
		}
		refused(() -> crypto.generateFalconKeyPair(3));
	}

	@Test
	public void sphincsPlusSignsForBouncyCastle() throws Exception {
		for (int hashMode : new int[] { 0, 1 }) {
			SphincsPlusRefKeyPair pair = crypto.generateSphincsPlusKeyPair(1, 1, hashMode);
			byte[] data = random(32);
			byte[] signature = crypto.sphincsPlusSign(pair.getPrivateKey(), data);
			assertEquals(17088, signature.length);
			assertTrue(crypto.sphincsPlusVerify(pair.getPublicKey(), data, signature));
			SPHINCSPlusSigner verifier = new SPHINCSPlusSigner();
			verifier.init(false, new SPHINCSPlusPublicKeyParameters(hashMode == 0 ? SPHINCSPlusParameters.sha2_128f
					: SPHINCSPlusParameters.shake_128f, pair.getPublicKey().getKeyData()));
			assertTrue(verifies(verifier, data, signature));
			data[0] ^= 1;
			assertFalse(verifies(verifier, data, signature));
			refused(() -> crypto.sphincsPlusVerify(pair.getPublicKey(), data, signature));
			refused(() -> crypto.sphincsPlusSign(pair.getPrivateKey(), new byte[48]));
		}
	}
}
