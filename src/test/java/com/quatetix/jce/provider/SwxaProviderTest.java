package com.quatetix.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.encodings.SM2EncryptionEncoding;
import com.quatetix.crypto.macs.HsmCBCMac;
import com.quatetix.crypto.macs.HsmCMac;
import com.quatetix.crypto.macs.HsmGMac;
import com.quatetix.crypto.macs.HsmHMac;
import com.quatetix.crypto.params.Ed25519PrivateKeyParameters;
import com.quatetix.crypto.params.Ed25519PublicKeyParameters;
import com.quatetix.crypto.params.PQCParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.crypto.signers.Ed25519HSMSigner;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.devicev4.gb.struct.key.ecdsa.ECDSArefSignature;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.jcajce.provider.asymmetric.dilithium.JCEDilithiumPublicKey;
import com.quatetix.jcajce.provider.asymmetric.falcon.JCEFalconPrivateKey;
import com.quatetix.jcajce.provider.asymmetric.gdj081.GDJ081V1CertificateGenerator;
import com.quatetix.jcajce.provider.asymmetric.kyber.JCEKyberPublicKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PrivateKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PublicKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.SM2HsmAlgorithmParameterSpec;
import com.quatetix.jcajce.provider.asymmetric.sphincsplus.JCESphincsPlusPublicKey;
import com.quatetix.jcajce.provider.hsm.HsmPrivateKey;
import com.quatetix.jcajce.provider.keystore.swkshsm.HSMKeyStore;
import com.quatetix.jcajce.provider.symmetric.HsmFPEAlgorithmParameterSpec;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import com.quatetix.jcajce.provider.symmetric.HsmXTSAlgorithmParameterSpec;
import com.quatetix.pkix.pkcs.bc.BcPKCS10CertificationRequestBuilder;
import com.quatetix.pkix.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import com.quatetix.util.KeyUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import org.bouncycastle.crypto.DataLengthException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.jcajce.spec.AEADParameterSpec;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.After;
import org.junit.Assume;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * The provider's jobs as a user runs them: Security.addProvider(new SwxaProvider()) and the JCA
 * names, in software (no device open) or against the HSM stand-in; results checked with plain
 * BouncyCastle.
 */
public class SwxaProviderTest {

    /**
     * Factory class name the provider is given to open the device; device() passes it together
     * with the INI path.
     */
    private static final String FACTORY = "com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory";
    /**
     * Name under which the provider registers, used in every getInstance call and in
     * removeProvider.
     */
    private static final String P = "SwxaJCE";
    /**
     * Reference implementation passed by instance, so it need not be registered with Security.
     */
    private static final Provider BC = new BouncyCastleProvider();
    private static final byte[] MSG = "message to sign".getBytes(StandardCharsets.UTF_8);

    /**
     * JUnit removes the folder, and the INI inside it, after all tests have run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by every device test; created once in start and closed in stop.
     */
    private static HSMStandIn hsm;
    private static File ini;

    @BeforeClass
    public static void start() throws Exception {
        hsm = new HSMStandIn(0, "pw");
        hsm.start();
        ini = tmp.newFile("swsds.ini");
        try (FileOutputStream out = new FileOutputStream(ini)) {
            out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[ConnectionPool]\npoolsize=2\n"
                    + "[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort()
                    + "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        hsm.close();
    }

    @After
    public void release() {
        Security.removeProvider(P);
        SwxaDeviceFactory.releaseInstance();
    }

    /** The provider in software: no device open. */
    private static void software() {
        // Release first so no device from an earlier step is still open when the no-argument
        // provider is built.
        SwxaDeviceFactory.releaseInstance();
        Security.addProvider(new SwxaProvider());
    }

    /** The provider on the HSM stand-in, opened through the factory by the provider itself. */
    private static void device() {
        // The provider opens the device itself from the factory name and INI path; tests then call
        // SwxaDeviceFactory.getInstance() for direct device work such as loading keys.
        Security.addProvider(new SwxaProvider(FACTORY, ini.getPath()));
    }

    /**
     * Runs each action and asserts it throws the expected type. Only RuntimeException is caught,
     * so the AssertionError from fail escapes and fails the test with "accepted".
     */
    private static <T extends Exception> void refused(Class<T> expected, Runnable... bad) {
        for (Runnable r : bad) {
            try {
                r.run();
                fail("accepted");
            } catch (RuntimeException e) {
                // Wrapped only ever holds a checked exception, so unwrapping gives the exception
                // the action itself threw.
                Throwable t = e instanceof Wrapped ? e.getCause() : e;
                assertTrue(t.toString(), expected.isInstance(t));
            }
        }
    }

    /** A checked exception carried out of a lambda. */
    private static class Wrapped extends RuntimeException {
        Wrapped(Exception e) {
            super(e);
        }
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so JCA calls can be written as
     * lambdas.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Adapts a Call for refused: runtime exceptions pass through unchanged so their own type is
     * checked, checked ones travel inside Wrapped.
     */
    private static Runnable call(Call c) {
        return () -> {
            try {
                c.run();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new Wrapped(e);
            }
        };
    }

    /** A failed verification: false, or the device's answer to it, an error. */
    private static boolean verifies(Signature sig, byte[] signature) {
        try {
            return sig.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Software SM2 over two fresh pairs: our signature verifies in BouncyCastle, BouncyCastle's
     * verifies in ours, and our signer also signs with BouncyCastle's private key; then keys and
     * parameters of the wrong kind are refused.
     */
    @Test
    public void sm2KeyPairsAndSm3WithSm2AgreeWithPlainBouncyCastle() throws Exception {
        software();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", P);
        // Two rounds with a new key pair each, so the checks do not hinge on one key.
        for (int i = 0; i < 2; i++) {
            KeyPair kp = kpg.generateKeyPair();
            Signature ours = Signature.getInstance("SM3WithSM2", P);
            ours.initSign(kp.getPrivate());
            ours.update(MSG);
            byte[] sig = ours.sign();

            // the encodings load in BouncyCastle, which verifies our signature and signs for ours
            PublicKey bcPub = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
            // generatePrivate accepting our PKCS#8 bytes shows BouncyCastle reads them as an EC
            // key.
            PrivateKey bcPriv = KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
            Signature bc = Signature.getInstance("SM3withSM2", BC);
            bc.initVerify(bcPub);
            bc.update(MSG);
            assertTrue(bc.verify(sig));
            bc.initSign(bcPriv);
            // BouncyCastle signs only the first 7 bytes, so that prefix is what ours must verify
            // next.
            bc.update(MSG, 0, 7);
            byte[] bcSig = bc.sign();
            ours.initVerify(kp.getPublic());
            ours.update(MSG, 0, 7);
            assertTrue(ours.verify(bcSig));
            // verify leaves the engine empty, so this update makes the whole message, which does
            // not match a signature over 7 bytes.
            ours.update(MSG);
            assertFalse("other message", ours.verify(bcSig));
            // BouncyCastle's own keys sign too
            ours.initSign(bcPriv);
            ours.update(MSG);
            bc.initVerify(bcPub);
            bc.update(MSG);
            // ours.sign() runs before bc.verify, so the signature is made with bcPriv over the
            // full message.
            assertTrue(bc.verify(ours.sign()));
        }
        // RSA pair from the default provider, used only as a key of the wrong type for the SM2
        // signer.
        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        refused(InvalidKeyException.class, call(() -> Signature.getInstance("SM3WithSM2", P).initSign(rsa.getPrivate())));
        // A curve passed through ECGenParameterSpec is refused even when it names sm2p256v1.
        refused(InvalidAlgorithmParameterException.class, call(() -> kpg.initialize(new ECGenParameterSpec("sm2p256v1"))));
        // A key size of 8 is refused as an illegal argument.
        refused(IllegalArgumentException.class, call(() -> kpg.initialize(8)));
    }

    /**
     * The SM2 key factory must decode keys made by BouncyCastle and by our own generator, and
     * refuse EC keys on other parameters and unknown spec types.
     */
    @Test
    public void sm2KeyFactoryReadsTheEncodingsAndRefusesOtherKeys() throws Exception {
        software();
        // EC pair with BouncyCastle's default parameters, not the SM2 curve; the factory must
        // refuse both halves.
        KeyPair bcPair = KeyPairGenerator.getInstance("EC", BC).genKeyPair();
        KeyPairGenerator bcGen = KeyPairGenerator.getInstance("EC", BC);
        bcGen.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyFactory factory = KeyFactory.getInstance("SM2", P);
        // One SM2 pair from BouncyCastle and one from our generator, so encodings from both
        // sources are read.
        for (KeyPair kp : new KeyPair[] { bcGen.generateKeyPair(), KeyPairGenerator.getInstance("SM2", P).generateKeyPair() }) {
            JCESM2PublicKey pub = (JCESM2PublicKey) factory.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
            JCESM2PrivateKey priv = (JCESM2PrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
            // The decoded point must equal the source key's point whatever class produced the key.
            assertEquals(((java.security.interfaces.ECPublicKey) kp.getPublic()).getW(), pub.getW());
            // The private key carries the public X coordinate, which must match the decoded public
            // key.
            assertEquals(pub.getW().getAffineX(), priv.getX());
            // Encoding the decoded key and decoding it again gives the same bytes.
            assertArrayEquals(pub.getEncoded(), factory.generatePublic(new X509EncodedKeySpec(pub.getEncoded())).getEncoded());
        }
        // A private key on other parameters ends in IllegalArgumentException, while bad public
        // input ends in InvalidKeySpecException.
        refused(IllegalArgumentException.class,
                call(() -> factory.generatePrivate(new PKCS8EncodedKeySpec(bcPair.getPrivate().getEncoded()))));
        refused(InvalidKeySpecException.class, call(() -> factory.generatePublic(new UnknownKeySpec())),
                call(() -> factory.generatePublic(new X509EncodedKeySpec(bcPair.getPublic().getEncoded()))));
    }

    /** A key spec of no kind the factory reads. */
    private static class UnknownKeySpec implements java.security.spec.KeySpec {
    }

    /**
     * For each post-quantum family the provider's key factory, looked up by name and by OID, must
     * decode a key's encoding back to an equal key and refuse specs it cannot use.
     */
    @Test
    public void postQuantumKeyFactoriesDecodeTheirEncodings() throws Exception {
        software();
        // Key bytes come from a fixed seed; only the encode-decode round trip is checked, not
        // whether the bytes form a usable key.
        byte[] data = new byte[64];
        new java.util.Random(7).nextBytes(data);
        // Three public keys and one private key, so both generatePublic and generatePrivate paths
        // run.
        Key[] keys = { new JCEDilithiumPublicKey(2, 64, data, null), new JCEFalconPrivateKey(1, 64, data, null),
                new JCESphincsPlusPublicKey(0, 3, 1, 64, data, null), new JCEKyberPublicKey(3, 64, data, null) };
        String[] names = { "Dilithium", "Falcon", "SphincsPlus", "Kyber" };
        // Each OID sits at the same index as its family name, and the factory must answer to both.
        String[] oids = { "1.2.156.10197.2.0", "1.2.156.10197.2.2", "1.2.156.10197.2.1", "1.2.156.10197.2.3" };
        for (int i = 0; i < keys.length; i++) {
            for (String name : new String[] { names[i], oids[i] }) {
                KeyFactory factory = KeyFactory.getInstance(name, P);
                // The key's own interface decides which spec and factory method apply.
                Key back = keys[i] instanceof PublicKey ? factory.generatePublic(new X509EncodedKeySpec(keys[i].getEncoded()))
                        : factory.generatePrivate(new PKCS8EncodedKeySpec(keys[i].getEncoded()));
                assertEquals(name, keys[i], back);
                // Inside the inner loop so every factory, by name and by OID, refuses an unknown
                // spec and an X.509 spec given to generatePrivate.
                refused(InvalidKeySpecException.class, call(() -> factory.generatePublic(new UnknownKeySpec())),
                        call(() -> factory.generatePrivate(new X509EncodedKeySpec(data))));
            }
        }
        // Only the lookup is checked: getInstance throws NoSuchAlgorithmException if no signature
        // is registered under this OID.
        Signature.getInstance("1.2.156.10197.2.0.4", P);
    }

    /**
     * On the device, each post-quantum pair signs and verifies, a wrong message fails, leftover
     * input is dropped on init, and Kyber keys round-trip through the factory.
     */
    @Test
    public void postQuantumKeyPairsSignAndVerifyOnTheDevice() throws Exception {
        device();
        // Each row gives the key family, the signature name and the level passed to initialize.
        String[][] jobs = { { "Dilithium", "SHA384WithDilithium", "3" }, { "Dilithium", "NoneWithDilithium", "2" },
                { "Falcon", "SHA256WithFalcon", "1" }, { "SphincsPlus", "SHA256WithSphincsPlus", "1" } };
        for (String[] job : jobs) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(job[0], P);
            kpg.initialize(Integer.parseInt(job[2]));
            KeyPair kp = kpg.generateKeyPair();
            // None signs a digest the caller made (32 bytes at level 2)
            byte[] data = job[1].startsWith("None") ? java.util.Arrays.copyOf(MSG, 32) : MSG;
            Signature sig = Signature.getInstance(job[1], P);
            sig.initSign(kp.getPrivate());
            sig.update(data);
            byte[] signature = sig.sign();
            // the public key goes through its encoding and the key factory first
            sig.initVerify(KeyFactory.getInstance(job[0], P).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded())));
            sig.update(data);
            assertTrue(job[1], sig.verify(signature));
            // verify emptied the engine, so these 5 bytes from offset 1 are the whole input and
            // cannot match.
            sig.update(data, 1, 5);
            assertFalse(job[1], verifies(sig, signature));
            // input left from before an init is dropped
            sig.update(data, 1, 5);
            // initVerify must discard the 5 bytes just fed, or the full-message check below would
            // fail.
            sig.initVerify(kp.getPublic());
            sig.update(data);
            assertTrue(job[1], sig.verify(signature));
        }
        KeyPairGenerator kyber = KeyPairGenerator.getInstance("Kyber", P);
        // Kyber is not used to sign here; levels 1 and 5 are only generated and round-tripped
        // through the key factory.
        for (int level : new int[] { 1, 5 }) {
            kyber.initialize(level);
            KeyPair kp = kyber.generateKeyPair();
            assertEquals(kp.getPublic(), KeyFactory.getInstance("Kyber", P).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded())));
        }
        // Dilithium pair with default settings, used only as a key of the wrong family for the
        // Falcon signer.
        KeyPair dilithium = KeyPairGenerator.getInstance("Dilithium", P).generateKeyPair();
        KeyPairGenerator bad = KeyPairGenerator.getInstance("Dilithium", P);
        // initialize(4) itself is accepted; the failure shows up only when generateKeyPair runs.
        bad.initialize(4);
        refused(RuntimeException.class, bad::generateKeyPair);
        refused(InvalidKeyException.class, call(() -> Signature.getInstance("SHA512WithFalcon", P).initSign(dilithium.getPrivate())));
    }

    /**
     * Ciphers keyed by device slot must produce what BouncyCastle decrypts with the same raw key,
     * and decrypt their own output; XTS, FPE, padding, OID lookup and several refusals are covered
     * as well.
     */
    @Test
    public void hsmBlockCipherWithDeviceKeysMatchesJavaxCrypto() throws Exception {
        device();
        byte[] sm4 = new byte[16];
        byte[] aes = new byte[16];
        new java.util.Random(1).nextBytes(sm4);
        new java.util.Random(2).nextBytes(aes);
        // Known key bytes go into slots 1 (SM4) and 2 (AES), so BouncyCastle can check the
        // device's output with the same bytes.
        SwxaDeviceFactory.getInstance().inputKEK(1, sm4);
        SwxaDeviceFactory.getInstance().inputKEK(2, aes);
        // Zero IV; the GCM specs use its first 12 bytes as the nonce.
        byte[] iv = new byte[16];
        byte[] data = new byte[40];
        new java.util.Random(3).nextBytes(data);
        // Each row: transformation, device slot, the same key's raw bytes for BouncyCastle, and
        // the parameter spec, null for ECB.
        Object[][] jobs = { { "SM4/ECB/NoPadding", 1, sm4, null }, { "SM4/CBC/PKCS5Padding", 1, sm4, new IvParameterSpec(iv) },
                { "AES/CBC/NoPadding", 2, aes, new IvParameterSpec(iv) }, { "AES/GCM/NoPadding", 2, aes, new GCMParameterSpec(128, iv, 0, 12) },
                { "SM4/GCM/NoPadding", 1, sm4, new GCMParameterSpec(128, iv, 0, 12) } };
        for (Object[] job : jobs) {
            String alg = (String) job[0];
            // ECB and CBC without padding need whole 16-byte blocks, so they get 32 of the 40
            // bytes; the padded and GCM jobs take all 40.
            byte[] in = alg.contains("ECB") || alg.contains("CBC/No") ? Arrays.copyOf(data, 32) : data;
            AlgorithmParameterSpec spec = (AlgorithmParameterSpec) job[3];
            Cipher ours = Cipher.getInstance(alg, P);
            // HsmSecretKeySpec names the key by slot with no key bytes; the algorithm is the first
            // three characters, SM4 or AES.
            ours.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec((Integer) job[1], null, alg.substring(0, 3)), spec);
            if (alg.contains("GCM")) {
                // The AAD goes in before the data and is given again on each side, or the GCM tag
                // check fails.
                ours.updateAAD(MSG);
            }
            byte[] cipher = ours.doFinal(in);
            Cipher plain = Cipher.getInstance(alg, BC);
            plain.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) job[2], alg.substring(0, 3)), spec);
            if (alg.contains("GCM")) {
                plain.updateAAD(MSG);
            }
            assertArrayEquals(alg, in, plain.doFinal(cipher));
            // The same Cipher object is re-initialized, so the device's own decrypt is checked
            // too.
            ours.init(Cipher.DECRYPT_MODE, new HsmSecretKeySpec((Integer) job[1], null, alg.substring(0, 3)), spec);
            if (alg.contains("GCM")) {
                ours.updateAAD(MSG);
            }
            assertArrayEquals(alg, in, ours.doFinal(cipher));
        }

        // empty input still gets its padding block
        Cipher padded = Cipher.getInstance("SM4/CBC/PKCS5Padding", P);
        padded.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), new IvParameterSpec(iv));
        Cipher unpadded = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        unpadded.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sm4, "SM4"), new IvParameterSpec(iv));
        // Encrypting no data gives one block of sixteen 0x10 bytes, which BouncyCastle strips back
        // to zero bytes.
        assertArrayEquals(new byte[0], unpadded.doFinal(padded.doFinal()));

        // the SM4 CBC object identifier chains its blocks
        Cipher byOid = Cipher.getInstance(GMObjectIdentifiers.sms4_cbc.getId(), P);
        byOid.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), new IvParameterSpec(iv));
        unpadded = Cipher.getInstance("SM4/CBC/NoPadding", BC);
        unpadded.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sm4, "SM4"), new IvParameterSpec(iv));
        // Checked against BouncyCastle's CBC without padding on 32 bytes, so the OID form must
        // also add no padding.
        assertArrayEquals(Arrays.copyOf(data, 32), unpadded.doFinal(byOid.doFinal(Arrays.copyOf(data, 32))));

        // XTS with the second device key as tweak key; FPE keeps the alphabet
        Cipher xts = Cipher.getInstance("SM4/XTS/NoPadding", P);
        HsmXTSAlgorithmParameterSpec xtsSpec = new HsmXTSAlgorithmParameterSpec(new HsmSecretKeySpec(2, null, "SM4"), iv);
        // XTS is checked only as a round trip on the device, with no BouncyCastle comparison.
        xts.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), xtsSpec);
        byte[] xtsCipher = xts.doFinal(Arrays.copyOf(data, 32));
        xts.init(Cipher.DECRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), xtsSpec);
        assertArrayEquals(Arrays.copyOf(data, 32), xts.doFinal(xtsCipher));
        Cipher fpe = Cipher.getInstance("SM4/FPE-FF1/NoPadding", P);
        // The FPE spec takes an 8-byte array and the alphabet of allowed characters, here the ten
        // digits.
        HsmFPEAlgorithmParameterSpec fpeSpec = new HsmFPEAlgorithmParameterSpec(new byte[8], "0123456789".getBytes(StandardCharsets.US_ASCII));
        fpe.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), fpeSpec);
        byte[] card = "6222020200112233".getBytes(StandardCharsets.US_ASCII);
        byte[] fpeCipher = fpe.doFinal(card);
        // The ciphertext must stay 16 characters from the same alphabet and differ from the input.
        assertTrue(new String(fpeCipher, StandardCharsets.US_ASCII).matches("[0-9]{16}") && !Arrays.equals(card, fpeCipher));
        fpe.init(Cipher.DECRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), fpeSpec);
        assertArrayEquals(card, fpe.doFinal(fpeCipher));

        // The SSF33 parameter generator must give an 8-byte IV.
        assertEquals(8, java.security.AlgorithmParameterGenerator.getInstance("SSF33", P).generateParameters()
                .getParameterSpec(IvParameterSpec.class).getIV().length);
        // XTS refuses a plain IvParameterSpec; it needs the spec that also carries the tweak key.
        refused(InvalidAlgorithmParameterException.class,
                call(() -> xts.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"), new IvParameterSpec(iv))));
        // 20 bytes is not a whole 16-byte block, and ECB without padding refuses it with
        // BouncyCastle's DataLengthException.
        refused(DataLengthException.class, call(() -> {
            Cipher ecb = Cipher.getInstance("SM4/ECB/NoPadding", P);
            ecb.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(1, null, "SM4"));
            ecb.doFinal(new byte[20]);
        }));
        // This test loaded no key into slot 99, and the device's error surfaces at doFinal as a
        // runtime exception.
        refused(RuntimeException.class, call(() -> {
            Cipher none = Cipher.getInstance("SM4/ECB/NoPadding", P);
            none.init(Cipher.ENCRYPT_MODE, new HsmSecretKeySpec(99, null, "SM4"));
            none.doFinal(new byte[16]);
        }));
    }

    /**
     * Device MACs, the LMK CBC-MAC, the Ed25519 signer and SM4-GCM key wrap must each match what
     * BouncyCastle computes or opens with the same key bytes.
     */
    @Test
    public void hsmMacsSignerAndKeyWrapOnTheDeviceMatchBouncyCastle() throws Exception {
        device();
        byte[] sm4 = new byte[16];
        new java.util.Random(4).nextBytes(sm4);
        SwxaDeviceFactory.getInstance().inputKEK(1, sm4);
        byte[] iv = new byte[16];
        // A nonzero first argument to HsmSecretKeySpec names slot 1 loaded above; 0 with bytes
        // carries the key itself, matching the bytes given to BouncyCastle below.
        Mac[] ours = { new HsmHMac("HMACSM3", 1, new HsmSecretKeySpec(1, null, "SM4")),
                new HsmHMac("HMACSHA256", 4, new HsmSecretKeySpec(0, MSG, "HMAC")),
                new HsmCMac("SM4CMAC", 0x2001, new HsmSecretKeySpec(1, null, "SM4")),
                new HsmGMac("SM4GMAC", 0x2040, new HsmSecretKeySpec(0, sm4, "SM4")),
                new HsmCBCMac("SM4CBCMAC", 0x2002, new HsmSecretKeySpec(1, null, "SM4")) };
        // BouncyCastle MACs in the same order as ours, keyed from the keys array at the same
        // index.
        Mac[] bc = { new HMac(new SM3Digest()), new HMac(new SHA256Digest()), new CMac(new SM4Engine()),
                new GMac(GCMBlockCipher.newInstance(new SM4Engine())), new CBCBlockCipherMac(new SM4Engine(), 128) };
        CipherParameters[] keys = { new KeyParameter(sm4), new KeyParameter(MSG), new KeyParameter(sm4),
                new ParametersWithIV(new KeyParameter(sm4), iv, 0, 12), new ParametersWithIV(new KeyParameter(sm4), iv) };
        byte[] data = Arrays.copyOf(MSG, 32);
        for (int i = 0; i < ours.length; i++) {
            // Ours get only the IV with a null key, since the key is already in the spec; GMAC at
            // index 3 takes the same 12-byte nonce as BouncyCastle.
            ours[i].init(i == 3 ? new ParametersWithIV(null, iv, 0, 12) : new ParametersWithIV(null, iv));
            ours[i].update(data, 0, data.length);
            // 64 bytes is enough room for any of these MACs; doFinal returns how many it wrote,
            // and only that prefix is compared.
            byte[] mac = new byte[64];
            byte[] expected = new byte[bc[i].getMacSize()];
            bc[i].init(keys[i]);
            bc[i].update(data, 0, data.length);
            bc[i].doFinal(expected, 0);
            assertArrayEquals(ours[i].getAlgorithmName(), expected, Arrays.copyOf(mac, ours[i].doFinal(mac, 0)));
        }
        // GMAC refuses parameters that carry no IV.
        refused(IllegalArgumentException.class, () -> ours[3].init(new KeyParameter(sm4)));
        // a key under the LMK gives the last cipher block as well
        byte[] lmkKey = SwxaDeviceFactory.getInstance().generateKeyWithLMK(128);
        HsmCBCMac lmkMac = new HsmCBCMac("SM4CBCMAC", 0x2002, new HsmSecretKeySpec(lmkKey, "SM4", 1));
        lmkMac.init(new ParametersWithIV(null, iv));
        lmkMac.update(data, 0, data.length);
        // A CBC-MAC equals the last CBC ciphertext block, so encrypting the same 32 bytes with the
        // same key and IV gives the expected MAC in bytes 16 to 32.
        byte[] lmkCipher = SwxaDeviceFactory.getInstance().encryptWithCipherKey(0x2002, lmkKey, iv, data);
        byte[] lmkMacOut = new byte[64];
        assertArrayEquals(Arrays.copyOfRange(lmkCipher, 16, 32), Arrays.copyOf(lmkMacOut, lmkMac.doFinal(lmkMacOut, 0)));

        // Ed25519 with an external key, checked by BouncyCastle
        org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters bcKey =
                new org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters(new java.security.SecureRandom());
        Ed25519HSMSigner signer = new Ed25519HSMSigner();
        // The private key parameters take BouncyCastle's 32 encoded bytes from offset 0.
        signer.init(true, new Ed25519PrivateKeyParameters(bcKey.getEncoded(), 0));
        signer.update(MSG, 0, MSG.length);
        byte[] signature = signer.generateSignature();
        Ed25519Signer plain = new Ed25519Signer();
        plain.init(false, bcKey.generatePublicKey());
        plain.update(MSG, 0, MSG.length);
        assertTrue(plain.verifySignature(signature));
        // Our verifier gets only the public key's encoding and checks the same signature.
        signer.init(false, new Ed25519PublicKeyParameters(bcKey.generatePublicKey().getEncoded(), 0));
        signer.update(MSG, 0, MSG.length);
        assertTrue(signer.verifySignature(signature));
        // each verification starts from an empty buffer
        signer.update(MSG, 0, MSG.length);
        assertTrue(signer.verifySignature(signature));
        // A 3-byte prefix does not match; a false result or an exception both count as rejection.
        signer.update(MSG, 0, 3);
        boolean accepted;
        try {
            accepted = signer.verifySignature(signature);
        } catch (RuntimeException e) {
            accepted = false;
        }
        assertFalse(accepted);
        signer.update(MSG, 0, MSG.length);
        assertTrue("a failed verification clears the buffer too", signer.verifySignature(signature));

        // SM4Wrapper wraps keys with SM4-GCM under the device key
        Cipher wrapper = Cipher.getInstance("SM4Wrapper/GCM/NoPadding", P);
        // First 12 IV bytes as nonce, a 128-bit tag and MSG as associated data, the same values
        // BouncyCastle uses to open the result.
        AEADParameterSpec aead = new AEADParameterSpec(Arrays.copyOf(iv, 12), 128, MSG);
        wrapper.init(Cipher.WRAP_MODE, new HsmSecretKeySpec(1, null, "SM4"), aead);
        SecretKeySpec aesKey = new SecretKeySpec(Arrays.copyOf(MSG, 16), "AES");
        byte[] wrapped = wrapper.wrap(aesKey);
        Cipher gcm = Cipher.getInstance("SM4/GCM/NoPadding", BC);
        // Opening the wrapped AES key with plain SM4-GCM under slot 1's bytes shows the wrap is
        // ordinary GCM over the key bytes.
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sm4, "SM4"), new GCMParameterSpec(128, aead.getNonce()));
        gcm.updateAAD(MSG);
        assertArrayEquals(aesKey.getEncoded(), gcm.doFinal(wrapped));
        // An SM2 private key from BouncyCastle, read through our factory, is wrapped the same way,
        // so private keys are accepted as well.
        KeyPairGenerator bcSm2 = KeyPairGenerator.getInstance("EC", BC);
        bcSm2.initialize(new ECGenParameterSpec("sm2p256v1"));
        JCESM2PrivateKey sm2 = (JCESM2PrivateKey) KeyFactory.getInstance("SM2", P).generatePrivate(
                new PKCS8EncodedKeySpec(bcSm2.generateKeyPair().getPrivate().getEncoded()));
        byte[] wrappedSm2 = wrapper.wrap(sm2);
        // Unwrapping needs a new init with the same key and AEAD spec.
        wrapper.init(Cipher.UNWRAP_MODE, new HsmSecretKeySpec(1, null, "SM4"), aead);
        assertEquals(aesKey, wrapper.unwrap(wrapped, "AES", Cipher.SECRET_KEY));
        // Only the private scalar is compared, as that is what the unwrapped key must restore.
        assertEquals(sm2.getS(), ((JCESM2PrivateKey) wrapper.unwrap(wrappedSm2, "SM2", Cipher.PRIVATE_KEY)).getS());
        // One flipped bit must make the GCM tag check fail on unwrap.
        wrapped[0] ^= 1;
        refused(RuntimeException.class, call(() -> wrapper.unwrap(wrapped, "AES", Cipher.SECRET_KEY)));
        // SM4Wrapper without a mode or spec cannot wrap, and this sequence ends in
        // InvalidKeyException.
        refused(InvalidKeyException.class, call(() -> {
            Cipher ecb = Cipher.getInstance("SM4Wrapper", P);
            ecb.init(Cipher.WRAP_MODE, new HsmSecretKeySpec(1, null, "SM4"));
            ecb.wrap(aesKey);
        }));
    }

    @Test
    public void sm2KeyPairsSignAndEncryptOnTheDevice() throws Exception {
        device();
        // A direct SM2 generation probes support: a not-supported answer skips the test, while any
        // other error fails it.
        try {
            SwxaDeviceFactory.getInstance().generateSM2KeyPair(2, 1, 256);
        } catch (CryptoException e) { // runs once the stand-in has the SM2 commands
            Assume.assumeFalse(e.getMessage(), String.valueOf(e.getMessage()).contains("SDR_NOTSUPPORT"));
            throw e;
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", P);
        // The first pair comes from the uninitialized generator, the second after
        // SM2HsmAlgorithmParameterSpec(2, 1); the store below must list that second public key as
        // SM2Sign2.
        KeyPair external = kpg.generateKeyPair();
        kpg.initialize(new SM2HsmAlgorithmParameterSpec(2, 1));
        KeyPair internal = kpg.generateKeyPair();
        KeyStore store = KeyStore.getInstance("HSM", P);
        // Loaded against the same address as the INI's HSM1.
        store.load(new HSMKeyStore.HSMLoadStoreParameter("127.0.0.1"));
        assertEquals(internal.getPublic(), ((HSMKeyStore.ExportKeyEntry) store.getEntry("SM2Sign2", null)).getPublicKey());
        for (KeyPair kp : new KeyPair[] { external, internal }) {
            Signature ours = Signature.getInstance("SM3WithSM2", P);
            ours.initSign(kp.getPrivate());
            ours.update(MSG);
            byte[] sig = ours.sign();
            Signature bc = Signature.getInstance("SM3withSM2", BC);
            bc.initVerify(KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded())));
            bc.update(MSG);
            assertTrue(bc.verify(sig));
            ours.initVerify(kp.getPublic());
            ours.update(MSG, 1, 4);
            // A 4-byte slice cannot match, for either pair.
            assertFalse(verifies(ours, sig));
        }
        // SM2 encryption on the device: to the external public key, back with its private key sent along
        JCESM2PrivateKey priv = (JCESM2PrivateKey) external.getPrivate();
        SM2EncryptionEncoding enc = new SM2EncryptionEncoding();
        // Encryption is given only the public point.
        enc.init(true, new SM2KeyParameters(256, false, priv.getX(), priv.getY()));
        byte[] cipher = enc.processBlock(MSG, 0, MSG.length);
        enc.init(false, new SM2PrivateKeyParameters(null, 256, priv.getX(), priv.getY(), priv.getS()));
        assertArrayEquals(MSG, enc.processBlock(cipher, 0, cipher.length));
        // Initializing with (9, 2) is accepted; the failure shows up at generateKeyPair.
        kpg.initialize(new SM2HsmAlgorithmParameterSpec(9, 2));
        refused(RuntimeException.class, kpg::generateKeyPair);
    }

    /**
     * SM3WithSM2WithCipherKey signs with a D the device opens under the LMK: BouncyCastle must
     * accept its signature for the LMK pair and reject it for a plain software pair.
     */
    @Test
    public void sm3WithSm2WithCipherKeySignsWithAnSm2KeyUnderTheLmk() throws Exception {
        device();
        SM2refKeyPair lmkPair = SwxaDeviceFactory.getInstance().generateSM2KeyPairWithLMK(256);
        SM2refPublicKey pub = lmkPair.getPublicKey();
        KeyPair plain = KeyPairGenerator.getInstance("SM2", P).generateKeyPair();
        Signature bc = Signature.getInstance("SM3withSM2", BC);
        // The same two Signature objects serve both rounds; initSign and initVerify reset them
        // each time.
        Signature ours = Signature.getInstance("SM3WithSM2WithCipherKey", P);
        // the device opens D under the LMK; refused: a plain private key, which it takes as one under the LMK
        for (KeyPair kp : new KeyPair[] { new KeyPair(KeyUtil.getSM2PubicKey(pub.getX(), pub.getY()),
                KeyUtil.getSM2PrivateKey(pub.getX(), pub.getY(), lmkPair.getPrivateKey().getD())), plain }) {
            // The LMK pair is rebuilt as JCA keys with KeyUtil, its D passed on as the device
            // returned it.
            ours.initSign(kp.getPrivate());
            ours.update(MSG);
            bc.initVerify(KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded())));
            bc.update(MSG);
            // Compares with kp != plain: true for the LMK pair, false for the plain one.
            assertEquals(kp != plain, bc.verify(ours.sign()));
        }
    }

    /**
     * Software ciphers, key generators and HMAC-SM3 must match BouncyCastle, and the software
     * registration must not offer XTS.
     */
    @Test
    public void softwareCiphersAndMacsTheSdkAsksForMatchBouncyCastle() throws Exception {
        software();
        byte[] iv = new byte[16];
        // 3DES is the name used here for the cipher; key generation and BouncyCastle get DESede
        // instead.
        for (String alg : new String[] { "SM4/CBC/PKCS7Padding", "AES/OFB/NoPadding", "3DES/ECB/PKCS7Padding" }) {
            String name = alg.substring(0, alg.indexOf('/'));
            SecretKey key = KeyGenerator.getInstance(name.equals("3DES") ? "DESede" : name, P).generateKey();
            Cipher ours = Cipher.getInstance(alg, P);
            // ECB takes no IV, so its spec is null; the others use a zero IV.
            AlgorithmParameterSpec spec = alg.contains("ECB") ? null : new IvParameterSpec(iv);
            ours.init(Cipher.ENCRYPT_MODE, key, spec);
            Cipher bc = Cipher.getInstance(alg.replace("3DES", "DESede"), BC);
            // BouncyCastle gets the raw bytes of our generated key, so getEncoded must return the
            // key itself.
            bc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), name), spec);
            assertArrayEquals(alg, MSG, bc.doFinal(ours.doFinal(MSG)));
        }
        javax.crypto.Mac ours = javax.crypto.Mac.getInstance("HMACSM3", P);
        javax.crypto.Mac bc = javax.crypto.Mac.getInstance("HMACSM3", BC);
        // Both HMACs get identical key bytes under the same spec, so their outputs must be equal.
        ours.init(new SecretKeySpec(MSG, "AES"));
        bc.init(new SecretKeySpec(MSG, "AES"));
        assertArrayEquals(bc.doFinal(MSG), ours.doFinal(MSG));
        // Unlike the device registration used in the earlier test, the software one lists no XTS
        // cipher.
        refused(java.security.NoSuchAlgorithmException.class, call(() -> Cipher.getInstance("SM4/XTS/NoPadding", P)));
    }

    /**
     * A GDJ.081 certificate issued by one SM2 pair for another parses back byte for byte, verifies
     * only under the issuer key and fails after a one-bit change.
     */
    @Test
    public void gdj081CertificatesAreIssuedAndParsed() throws Exception {
        software();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", P);
        KeyPair issuer = kpg.generateKeyPair();
        KeyPair subject = kpg.generateKeyPair();
        GDJ081V1CertificateGenerator gen = new GDJ081V1CertificateGenerator();
        // A 6-byte issuer serial is accepted; a 5-byte one is refused below.
        gen.setIssuerSN(new byte[] { 1, 2, 3, 4, 5, 6 });
        gen.setCertificateSN(new byte[] { 0, 0, 0, 0, 0, 9 });
        gen.setValidate(new Date());
        gen.setPublicKey(subject.getPublic());
        // The issuer's private key signs a certificate whose subject key belongs to the other
        // pair.
        byte[] encoded = gen.generateCertificate(issuer.getPrivate()).getEncoded();

        CertificateFactory factory = CertificateFactory.getInstance("GDJ.081", P);
        Certificate cert = factory.generateCertificate(new ByteArrayInputStream(encoded));
        // Parsing keeps the bytes as they were, so getEncoded gives the input back.
        assertArrayEquals(encoded, cert.getEncoded());
        assertEquals(subject.getPublic(), cert.getPublicKey());
        cert.verify(issuer.getPublic());
        // Verifying with the subject key instead of the issuer's must fail.
        refused(SignatureException.class, call(() -> cert.verify(subject.getPublic())));
        // Flipping a bit at offset 10 still parses, but the signature no longer matches the bytes.
        encoded[10] ^= 1;
        Certificate changed = factory.generateCertificate(new ByteArrayInputStream(encoded));
        refused(SignatureException.class, call(() -> changed.verify(issuer.getPublic())));
        PublicKey ec = KeyPairGenerator.getInstance("EC", BC).generateKeyPair().getPublic();
        // Both setters refuse: a 5-byte issuer serial and an EC key that is not SM2.
        refused(IllegalArgumentException.class, () -> gen.setIssuerSN(new byte[5]), () -> gen.setPublicKey(ec));
    }

    /**
     * Our PKCS#10 builder and encrypted PKCS#8 builder must produce structures BouncyCastle
     * parses, verifies and decrypts.
     */
    @Test
    public void pkcs10AndEncryptedPkcs8BuildersMakeWhatBouncyCastleReads() throws Exception {
        software();
        KeyPair kp = KeyPairGenerator.getInstance("SM2", P).generateKeyPair();
        JCESM2PublicKey pub = (JCESM2PublicKey) kp.getPublic();
        // The builder takes the public key as raw SM2 coordinates, not as a JCA key; the request
        // is signed through our provider.
        PKCS10CertificationRequest csr = new BcPKCS10CertificationRequestBuilder(new X500Name("CN=device,O=Quatetix"),
                new SM2KeyParameters(256, false, pub.getW().getAffineX(), pub.getW().getAffineY()))
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(P).build(kp.getPrivate()));
        PKCS10CertificationRequest read = new PKCS10CertificationRequest(csr.getEncoded());
        // BouncyCastle verifies the request's signature with the public key read from the request
        // itself.
        assertTrue(read.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(read.getSubjectPublicKeyInfo())));
        assertEquals("CN=device,O=Quatetix", read.getSubject().toString());
        // With PQCParameters instead of SM2 parameters, the builder constructor throws
        // IOException.
        refused(IOException.class, call(() -> new BcPKCS10CertificationRequestBuilder(new X500Name("CN=x"), new PQCParameters(false))));

        char[] password = "secret".toCharArray();
        // Our builder holds the SM2 private key, and BouncyCastle's password-based triple-DES
        // encryptor seals it.
        PKCS8EncryptedPrivateKeyInfo enc = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate())
                .build(new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC).setProvider(BC).build(password));
        PKCS8EncryptedPrivateKeyInfo encRead = new PKCS8EncryptedPrivateKeyInfo(enc.getEncoded());
        PrivateKeyInfo info = encRead.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password));
        // Decrypting gives the same PKCS#8 bytes as the key's own encoding.
        assertArrayEquals(kp.getPrivate().getEncoded(), info.getEncoded());
        refused(PKCSException.class, call(() -> encRead.decryptPrivateKeyInfo(
                new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build("wrong".toCharArray()))));
    }

    /**
     * Software SM2 encryption must round-trip a short and a longer message and throw on a changed
     * ciphertext.
     */
    @Test
    public void sm2SoftwareEngineEncryptsAndDecrypts() throws Exception {
        software();
        JCESM2PrivateKey priv = (JCESM2PrivateKey) KeyPairGenerator.getInstance("SM2", P).generateKeyPair().getPrivate();
        // The public parameters come from the private key's own X and Y; the private parameters
        // add S.
        SM2KeyParameters pub = new SM2KeyParameters(256, false, priv.getX(), priv.getY());
        SM2PrivateKeyParameters key = new SM2PrivateKeyParameters(null, 256, priv.getX(), priv.getY(), priv.getS());
        // A short message and 100 zero bytes, so a longer plaintext is covered as well.
        for (byte[] plain : new byte[][] { MSG, new byte[100] }) {
            // A separate encoder and decoder, each initialized once for its direction.
            SM2EncryptionEncoding enc = new SM2EncryptionEncoding();
            enc.init(true, pub);
            byte[] cipher = enc.processBlock(plain, 0, plain.length);
            SM2EncryptionEncoding dec = new SM2EncryptionEncoding();
            dec.init(false, key);
            assertArrayEquals(plain, dec.processBlock(cipher, 0, cipher.length));
            // Flipping the last byte must make decryption throw rather than return altered text.
            cipher[cipher.length - 1] ^= 1;
            refused(RuntimeException.class, call(() -> dec.processBlock(cipher, 0, cipher.length)));
        }
    }

    /**
     * The HSM key store lists and loads symmetric keys and RSA and ECDSA pairs from the device,
     * signs with the loaded slots, and refuses unknown aliases, bad names and an address it cannot
     * reach.
     */
    @Test
    public void hsmKeyStoreListsAndLoadsDeviceKeys() throws Exception {
        device();
        // Two keys are imported before loading so the store has symmetric entries to list.
        SwxaDeviceFactory.getInstance().importKey("provider-k1", new byte[16]);
        SwxaDeviceFactory.getInstance().importKey("provider-k2", new byte[32]);
        KeyStore store = KeyStore.getInstance("HSM", P);
        store.load(new HSMKeyStore.HSMLoadStoreParameter("127.0.0.1"));
        List<String> aliases = Collections.list(store.aliases());
        assertTrue(aliases.toString(), aliases.contains("SYMM1") && aliases.contains("SYMM2"));
        assertEquals(aliases.size(), store.size());
        // containsAlias ignores case, so symm2 finds SYMM2.
        assertTrue(store.containsAlias("symm2"));
        assertFalse(store.containsAlias("SM2Sign1"));
        HSMKeyStore.ExportKeyEntry entry = (HSMKeyStore.ExportKeyEntry) store.getEntry("SYMM2", null);
        assertTrue(entry.isSymmetric());
        // The loaded secret key is a slot reference, and SYMM2 gives slot 2.
        assertEquals(2, ((HsmSecretKeySpec) entry.getSecretKey()).getKeyIndex());
        // An alias with no key behind it throws KeyStoreException rather than returning null.
        refused(KeyStoreException.class, call(() -> store.getEntry("SYMM9", null)));

        // RSA and ECDSA pairs load as a public key and the device slot of the private key: the
        // device signs with it, plain BouncyCastle verifies with the public key
        store.setEntry("RSASign3", new HSMKeyStore.GenerateKeyEntry(false, 2048), null);
        // SHA-256 digest of MSG, signed on the device; BouncyCastle later verifies over MSG
        // itself.
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(MSG);
        // RSASign3 was just made through setEntry; ECDSASign1 was not created in this test, so
        // finding it among the aliases is part of the check.
        for (String alias : new String[] { "RSASign3", "ECDSASign1" }) {
            assertTrue(alias, Collections.list(store.aliases()).contains(alias));
            HSMKeyStore.ExportKeyEntry pair = (HSMKeyStore.ExportKeyEntry) store.getEntry(alias, null);
            HsmPrivateKey priv = (HsmPrivateKey) pair.getPrivateKey();
            byte[] signature;
            if (alias.startsWith("RSA")) {
                // The raw RSA private operation needs a full PKCS#1 v1.5 block built here: 00 01,
                // FF padding, a 00 separator, then the DER DigestInfo for SHA-256.
                byte[] info = new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), digest).getEncoded();
                // 256 bytes matches the 2048-bit key generated above.
                byte[] block = new byte[256];
                // block[0] stays 0; for SHA-256 the DigestInfo is 51 bytes, so FF fills indexes 2
                // to 203, index 204 stays the 00 separator and the DigestInfo fills 205 to 255.
                Arrays.fill(block, 2, 256 - info.length - 1, (byte) 0xFF);
                block[1] = 1;
                System.arraycopy(info, 0, block, 256 - info.length, info.length);
                signature = SwxaDeviceFactory.getInstance().rsaPrivateKeyOperation(priv.getKeyIndex(), priv.getKeyType(), block);
            } else {
                // r and s come back as unsigned byte arrays and are packed into the DER SEQUENCE
                // of two INTEGERs that SHA256withECDSA expects.
                ECDSArefSignature rs = SwxaDeviceFactory.getInstance().ecdsaSign(priv.getKeyIndex(), priv.getKeyType(), digest);
                signature = new DERSequence(new ASN1Integer[] { new ASN1Integer(new BigInteger(1, rs.getR())),
                        new ASN1Integer(new BigInteger(1, rs.getS())) }).getEncoded();
            }
            Signature bc = Signature.getInstance(alias.startsWith("RSA") ? "SHA256withRSA" : "SHA256withECDSA", BC);
            bc.initVerify(pair.getPublicKey());
            bc.update(MSG);
            assertTrue(alias, bc.verify(signature));
            // verify reset the object, so this 4-byte slice is the whole message and must fail.
            bc.update(MSG, 1, 4);
            assertFalse(alias, bc.verify(signature));
        }
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", P);
        refused(java.security.InvalidParameterException.class, () -> rsa.initialize(2048));
        rsa.initialize(9 << 16); // RSASign5, no key there
        // The failure comes from generateKeyPair, not from initialize.
        refused(RuntimeException.class, rsa::generateKeyPair);
        // Names outside the store's scheme, an unknown prefix or a family with no number, are
        // refused rather than reported as absent.
        refused(IllegalArgumentException.class, call(() -> store.containsAlias("AES1")), call(() -> store.containsAlias("SYMM")));
        KeyStore other = KeyStore.getInstance("HSM", P);
        // A second store loaded against an address not in the INI fails with
        // CryptoRuntimeException.
        refused(CryptoRuntimeException.class, call(() -> other.load(new HSMKeyStore.HSMLoadStoreParameter("127.0.0.2"))));
    }
}
