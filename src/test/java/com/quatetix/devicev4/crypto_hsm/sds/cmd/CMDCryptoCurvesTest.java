package com.quatetix.devicev4.crypto_hsm.sds.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefPublicKeyLite;
import com.quatetix.devicev4.gb.struct.key.dsa.DSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECIESrefCipher;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefKeyPair;
import com.quatetix.devicev4.gb.struct.key.ed.EdDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refCipher;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refEncUserPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignMasterPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm9.SM9refSignature;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.DSASigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * ECDSA, ECIES, ECDH, DSA, Ed25519, SM2 point arithmetic and V2X derivation through the CMD path
 * and SM9 (a plain stand-in) against the HSM stand-in; signatures and points are checked with plain BouncyCastle.
 */
public class CMDCryptoCurvesTest {

	/**
	 * SM2 curve parameters used to compute the expected points and scalars locally.
	 */
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	private static HSMStandIn hsm;
	private static ISDSCrypto crypto;
	/**
	 * JUnit builds a new test instance for each method, so each test gets its own SecureRandom.
	 */
	private final SecureRandom random = new SecureRandom();

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		File ini = tmp.newFile("swsds.ini");
		Files.write(ini.toPath(), ("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport="
				+ hsm.getPort() + "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
		crypto = SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
	}

	@AfterClass
	public static void close() throws Exception {
		SwxaDeviceFactory.releaseInstance();
		hsm.close();
	}

	/**
	 * Passes only when the call throws CryptoException: a normal return fails with "accepted", and
	 * any other exception propagates as an error.
	 */
	private static void refused(Call call) {
		try {
			call.run();
			fail("accepted");
		} catch (CryptoException expected) {
		}
	}

	private interface Call {
		void run() throws CryptoException;
	}

	private static BigInteger big(byte[] value) {
		return new BigInteger(1, value);
	}

	/**
	 * The curve is resolved by name and the key coordinates and r, s are read unsigned.
	 * ECDSASigner takes the bytes as the already-hashed digest, so nothing is hashed here.
	 */
	private static boolean bcVerify(ECDSArefPublicKey key, String curve, byte[] digest, ECDSArefSignature sig) {
		ECDomainParameters domain = new ECDomainParameters(ECNamedCurveTable.getByName(curve));
		ECDSASigner signer = new ECDSASigner();
		signer.init(false, new ECPublicKeyParameters(domain.getCurve().createPoint(big(key.getX()), big(key.getY())), domain));
		return signer.verifySignature(digest, big(sig.getR()), big(sig.getS()));
	}

	@Test
	public void dsaInternalAndExternalSignaturesVerifyWithBouncyCastle() throws Exception {
		byte[] data = new byte[256];
		random.nextBytes(data);
		// Reads the public half stored at index 1 and builds BouncyCastle DSA parameters from its
		// P, Q, G and Y.
		DSArefPublicKeyLite key = (DSArefPublicKeyLite) crypto.getDSAPublicKey(1, 2);
		DSArefSignature sig = crypto.dsaSign(1, 2, data);
		DSASigner signer = new DSASigner();
		// DSASigner uses the leftmost bits of the 256 bytes, up to the length of q, as the hash
		// value, so the device signature must be over the same value.
		signer.init(false, new DSAPublicKeyParameters(big(key.getY()),
				new DSAParameters(big(key.getP()), big(key.getQ()), big(key.getG()))));
		assertTrue(signer.verifySignature(data, big(sig.getR()), big(sig.getS())));
		assertTrue(crypto.dsaVerify(1, 2, data, sig));
		// Flipping byte 0 changes those leftmost bits, and the device reports the mismatch by
		// throwing, not by returning false.
		data[0] ^= 1;
		refused(() -> crypto.dsaVerify(1, 2, data, sig));

		DSArefKeyPair pair = crypto.generateDSAKeyPair(3072);
		DSArefSignature external = crypto.dsaSign(pair.getPrivateKey(), data);
		assertTrue(crypto.dsaVerify(pair.getPublicKey(), data, external));
		// sig was made with the index 1 key over the unflipped data, so it fails under the new
		// pair's public key.
		refused(() -> crypto.dsaVerify(pair.getPublicKey(), data, sig));
		refused(() -> crypto.getDSAPublicKey(2, 1));
		refused(() -> crypto.generateDSAKeyPair(1000));
	}

	@Test
	public void ecdsaKeysSignaturesAndRefusals() throws Exception {
		byte[] digest = new byte[32];
		random.nextBytes(digest);
		// The pair at index 3 is then verified on brainpoolP256r1, and the external pair generated
		// below on K-283.
		crypto.generateECDSAKeyPair(3, 2, 256, 524292, (String) null);
		ECDSArefPublicKey key = crypto.getECDSAPublicKey(3, 2);
		ECDSArefSignature sig = crypto.ecdsaSign(3, 2, digest);
		assertTrue(bcVerify(key, "brainpoolP256r1", digest, sig));
		assertTrue(crypto.ecdsaVerify(3, 2, digest, sig));
		assertTrue(crypto.isKeyExisting(3, 524800) && !crypto.isKeyExisting(3, 524544));

		ECDSArefKeyPair pair = crypto.generateECDSAKeyPair(283, 524290);
		ECDSArefSignature external = crypto.ecdsaSign(pair.getPrivateKey(), digest);
		assertTrue(bcVerify(pair.getPublicKey(), "K-283", digest, external));
		digest[0] ^= 1;
		refused(() -> crypto.ecdsaVerify(pair.getPublicKey(), digest, external));

		// Importing the external pair at index 4 must round-trip its public key byte for byte, and
		// signatures made externally must verify by index.
		crypto.ecdsaImportKeyPair(4, 1, pair.getPublicKey(), pair.getPrivateKey());
		assertArrayEquals(pair.getPublicKey().encode(), crypto.getECDSAPublicKey(4, 1).encode());
		assertTrue(crypto.ecdsaVerify(4, 1, digest, crypto.ecdsaSign(pair.getPrivateKey(), digest)));
		crypto.deleteECDSAKeyPair(4, 1);
		refused(() -> crypto.getECDSAPublicKey(4, 1));
		refused(() -> crypto.generateECDSAKeyPair(200, 524289));
		// The public half comes from index 3 while the private half comes from the external pair,
		// so the mismatched import is expected to be refused.
		refused(() -> crypto.ecdsaImportKeyPair(5, 1, key, pair.getPrivateKey()));
	}

	@Test
	public void eciesRoundTripsAndEcdhAgrees() throws Exception {
		byte[] data = "ECIES through the HSM".getBytes(StandardCharsets.UTF_8);
		// Round trip through the pair at index 1; the external pair below does the same with
		// structs.
		assertArrayEquals(data, crypto.ecdsaDecrypt(1, 1, crypto.ecdsaEncrypt(1, 1, data)));
		ECDSArefKeyPair pair = crypto.generateECDSAKeyPair(256, 524289);
		ECIESrefCipher cipher = crypto.ecdsaEncrypt(pair.getPublicKey(), data);
		assertArrayEquals(data, crypto.ecdsaDecrypt(pair.getPrivateKey(), cipher));
		// Altering one byte of the C component must make decryption fail.
		cipher.getC()[0] ^= 1;
		refused(() -> crypto.ecdsaDecrypt(pair.getPrivateKey(), cipher));

		// Each side combines its own private key with the other's public key, so both must yield
		// the same 32-byte secret.
		byte[] inside = crypto.ecdhAgreement(1, 1, pair.getPublicKey().encode());
		byte[] outside = crypto.ecdhAgreement(pair.getPrivateKey().encode(), crypto.getECDSAPublicKey(1, 1).encode());
		assertEquals(32, inside.length);
		assertArrayEquals(inside, outside);
		// A freshly generated 384-bit public key against the index 1 key is expected to be
		// refused.
		refused(() -> crypto.ecdhAgreement(1, 1, crypto.generateECDSAKeyPair(384, 524289).getPublicKey().encode()));
	}

	@Test
	public void ed25519SignaturesVerifyWithBouncyCastle() throws Exception {
		byte[] data = "Ed25519 message".getBytes(StandardCharsets.UTF_8);
		EdDSArefKeyPair pair = crypto.generateEdDSAKeyPair(256, 1);
		EdDSArefSignature sig = crypto.eddsaSign(pair.getPrivateKey(), data);
		Ed25519Signer signer = new Ed25519Signer();
		// The key bytes are read from offset 0, and the raw 64-byte encoding of the signature is
		// what Ed25519Signer checks.
		signer.init(false, new Ed25519PublicKeyParameters(pair.getPublicKey().getKey(), 0));
		signer.update(data, 0, data.length);
		assertTrue(signer.verifySignature(sig.encode()));
		assertTrue(crypto.eddsaVerify(1, 1, data, crypto.eddsaSign(1, 1, data)));
		// A signature from index 1 must not verify under index 2, nor one over the first 3 bytes
		// of the data.
		refused(() -> crypto.eddsaVerify(1, 2, data, crypto.eddsaSign(1, 1, data)));
		refused(() -> crypto.eddsaVerify(pair.getPublicKey(), Arrays.copyOf(data, 3), sig));
		refused(() -> crypto.generateEdDSAKeyPair(256, 2));
	}

	/**
	 * A random 255-bit value plus one lies in 1 to 2^255, so it is never zero and always below the
	 * SM2 group order.
	 */
	private BigInteger scalar() {
		return new BigInteger(255, random).add(BigInteger.ONE);
	}

	/**
	 * Normalizing gives affine coordinates, each encoded as 32 bytes for this curve.
	 */
	private static SM2refPublicKey pub(ECPoint p) {
		ECPoint n = p.normalize();
		return new SM2refPublicKey(n.getAffineXCoord().getEncoded(), n.getAffineYCoord().getEncoded());
	}

	/**
	 * X || Y as 64 bytes: copyOf pads X to 64 bytes, and Y fills bytes 32 to 63.
	 */
	private static byte[] raw(ECPoint p) {
		ECPoint n = p.normalize();
		byte[] out = Arrays.copyOf(n.getAffineXCoord().getEncoded(), 64);
		System.arraycopy(n.getAffineYCoord().getEncoded(), 0, out, 32, 32);
		return out;
	}

	@Test
	public void sm2PointsAndV2xDerivationMatchBouncyCastle() throws Exception {
		ECPoint g = SM2.getG();
		BigInteger n = SM2.getN();
		BigInteger e1 = scalar(), e2 = scalar(), k = scalar();
		ECPoint a = g.multiply(scalar()), b = g.multiply(scalar()), c = g.multiply(scalar());
		SM2refPrivateKey key1 = new SM2refPrivateKey(e1.toByteArray());
		SM2refPrivateKey key2 = new SM2refPrivateKey(e2.toByteArray());

		// The expected results follow the shown calls: e1·A + B with a key, e1·A when B is null,
		// and A + B with the int 0 argument. sm2MultAdd2 gives e1·A + e2·B + C, with the first
		// term dropped when its key is null.
		assertArrayEquals(pub(a.multiply(e1).add(b)).encode(), crypto.sm2MultAdd(key1, pub(a), pub(b)).encode());
		assertArrayEquals(pub(a.multiply(e1)).encode(), crypto.sm2MultAdd(key1, pub(a), null).encode());
		assertArrayEquals(pub(a.add(b)).encode(), crypto.sm2MultAdd(0, pub(a), pub(b)).encode());
		assertArrayEquals(pub(a.multiply(e1).add(b.multiply(e2)).add(c)).encode(),
				crypto.sm2MultAdd2(key1, pub(a), key2, pub(b), pub(c)).encode());
		assertArrayEquals(pub(b.multiply(e2).add(c)).encode(),
				crypto.sm2MultAdd2(null, pub(a), key2, pub(b), pub(c)).encode());
		// The scalar form must equal (k + e1·e2) mod n.
		SM2refPrivateKey sum = new SM2refPrivateKey(k.add(e1.multiply(e2)).mod(n).toByteArray());
		assertArrayEquals(sum.encode(), crypto.sm2ModMultAdd(new SM2refPrivateKey(k.toByteArray()), key1, key2).encode());
		refused(() -> crypto.sm2MultAdd(99, pub(a), pub(b)));
		crypto.generateSM2KeyPair(3, 1, 256); // K of index 3 is the RSA/SM2 family's sign key: K * G its public key
		assertArrayEquals(crypto.getSM2PublicKey(3, 1).encode(), crypto.sm2MultAdd(3, pub(g), null).encode());

		// V2X check: the public key derived from d·G and the private key derived from d with the
		// same seed, 7 and 3 must satisfy derivedPri·G = derivedPub. Using 4 instead of 3 must
		// give a different public key.
		byte[] ks = new byte[16];
		random.nextBytes(ks);
		BigInteger d = scalar();
		byte[] derivedPub = crypto.SDF_DerivativePubSign(raw(g.multiply(d)), ks, 7, 3);
		BigInteger derivedPri = big(crypto.SDF_DerivativePriSign(new SM2refPrivateKey(d.toByteArray()).encode(), ks, 7, 3));
		assertArrayEquals(raw(g.multiply(derivedPri)), derivedPub);
		assertTrue(!Arrays.equals(derivedPub, crypto.SDF_DerivativePubEnc(raw(g.multiply(d)), ks, 7, 4)));
		// Completing the private key with e1 and the public key with e1·G must keep the same
		// relation, full·G = full public key.
		BigInteger full = big(crypto.SDF_MakeFullPriKey(BigIntegers.asUnsignedByteArray(32, derivedPri),
				BigIntegers.asUnsignedByteArray(32, e1)));
		assertArrayEquals(raw(g.multiply(full)), crypto.SDF_MakeFullPubKey(derivedPub, raw(g.multiply(e1))));
		// A 63-byte input is one byte short of a 64-byte X || Y point and is expected to be
		// refused.
		refused(() -> crypto.SDF_DerivativePubSign(new byte[63], ks, 7, 3));
	}

	@Test
	public void sm9SignsVerifiesEncryptsAndDecryptsByIdentity() throws Exception {
		byte[] data = "SM9 data".getBytes(StandardCharsets.UTF_8);
		byte[] alice = "alice".getBytes(StandardCharsets.UTF_8);
		byte hid = 1;
		// The sign master key sits at index 1; alice's user key is derived from it, imported at
		// index 2 and used there to sign.
		SM9refSignMasterPublicKey signMaster = crypto.getSM9SignMasterPublicKey(1);
		byte[] pairG = crypto.getSM9SignMasterKeyPairG(1);
		crypto.sm9ImportSignUserPrivateKey(2, crypto.generateSM9SignUserPrivateKey(1, hid, alice), hid, alice, signMaster);
		SM9refSignature sig = crypto.sm9Sign(2, signMaster, pairG, data);
		assertTrue(crypto.sm9Verify(hid, alice, signMaster, data, sig));
		// Verification must fail for another identity, for truncated data and under an unrelated
		// master public key.
		refused(() -> crypto.sm9Verify(hid, "bob".getBytes(StandardCharsets.UTF_8), signMaster, data, sig));
		refused(() -> crypto.sm9Verify(hid, alice, signMaster, Arrays.copyOf(data, 3), sig));
		SM9refSignMasterKeyPair other = crypto.generateSM9SignMasterKeyPair(256);
		refused(() -> crypto.sm9Verify(hid, alice, other.getPublicKey(), data, sig));

		// The enc master pair is generated outside the device. Its user key decrypts both when
		// passed as a struct and after import at index 2.
		SM9refEncMasterKeyPair encMaster = crypto.generateSM9EncMasterKeyPair(256);
		SM9refEncUserPrivateKey key = crypto.generateSM9EncUserPrivateKey(encMaster.getPrivateKey(), hid, alice);
		SM9refCipher cipher = crypto.sm9Encrypt(hid, 0, alice, encMaster.getPublicKey(), encMaster.getPairG(), data);
		assertArrayEquals(data, crypto.sm9Decrypt(0, alice, key, cipher));
		crypto.sm9ImportEncUserPrivateKey(2, key, hid, alice, encMaster.getPublicKey());
		assertArrayEquals(data, crypto.sm9Decrypt(0, alice, 2, cipher));
		// key status: 10/12 the sign/enc master keys, 11/13 the sign/enc user keys
		assertTrue(crypto.isKeyExisting(1, 10) && crypto.isKeyExisting(1, 12) && crypto.isKeyExisting(2, 11)
				&& crypto.isKeyExisting(2, 13) && !crypto.isKeyExisting(1, 11) && !crypto.isKeyExisting(2, 10));
		// A user key derived from the master at index 1, not from encMaster, cannot decrypt this
		// cipher.
		refused(() -> crypto.sm9Decrypt(0, alice, crypto.generateSM9EncUserPrivateKey(1, hid, alice), cipher));
		refused(() -> crypto.getSM9EncMasterPublicKey(3));
	}
}
