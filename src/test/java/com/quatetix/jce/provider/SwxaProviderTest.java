package com.quatetix.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.crypto.encodings.SM2EncryptionEncoding;
import com.quatetix.crypto.params.PQCParameters;
import com.quatetix.crypto.params.SM2KeyParameters;
import com.quatetix.crypto.params.SM2PrivateKeyParameters;
import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoRuntimeException;
import com.quatetix.jcajce.provider.asymmetric.dilithium.JCEDilithiumPublicKey;
import com.quatetix.jcajce.provider.asymmetric.falcon.JCEFalconPrivateKey;
import com.quatetix.jcajce.provider.asymmetric.gdj081.GDJ081V1CertificateGenerator;
import com.quatetix.jcajce.provider.asymmetric.kyber.JCEKyberPublicKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PrivateKey;
import com.quatetix.jcajce.provider.asymmetric.sm2.JCESM2PublicKey;
import com.quatetix.jcajce.provider.asymmetric.sphincsplus.JCESphincsPlusPublicKey;
import com.quatetix.jcajce.provider.keystore.swkshsm.HSMKeyStore;
import com.quatetix.jcajce.provider.symmetric.HsmSecretKeySpec;
import com.quatetix.pkix.pkcs.bc.BcPKCS10CertificationRequestBuilder;
import com.quatetix.pkix.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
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

    private static final String FACTORY = "com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory";
    private static final String P = "SwxaJCE";
    private static final Provider BC = new BouncyCastleProvider();
    private static final byte[] MSG = "message to sign".getBytes(StandardCharsets.UTF_8);

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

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
        SwxaDeviceFactory.releaseInstance();
        Security.addProvider(new SwxaProvider());
    }

    /** The provider on the HSM stand-in, opened through the factory by the provider itself. */
    private static void device() {
        Security.addProvider(new SwxaProvider(FACTORY, ini.getPath()));
    }

    private static <T extends Exception> void refused(Class<T> expected, Runnable... bad) {
        for (Runnable r : bad) {
            try {
                r.run();
                fail("accepted");
            } catch (RuntimeException e) {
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

    private interface Call {
        void run() throws Exception;
    }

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

    @Test
    public void sm2KeyPairsAndSm3WithSm2AgreeWithPlainBouncyCastle() throws Exception {
        software();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", P);
        for (int i = 0; i < 2; i++) {
            KeyPair kp = kpg.generateKeyPair();
            Signature ours = Signature.getInstance("SM3WithSM2", P);
            ours.initSign(kp.getPrivate());
            ours.update(MSG);
            byte[] sig = ours.sign();

            // the encodings load in BouncyCastle, which verifies our signature and signs for ours
            PublicKey bcPub = KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
            PrivateKey bcPriv = KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
            Signature bc = Signature.getInstance("SM3withSM2", BC);
            bc.initVerify(bcPub);
            bc.update(MSG);
            assertTrue(bc.verify(sig));
            bc.initSign(bcPriv);
            bc.update(MSG, 0, 7);
            byte[] bcSig = bc.sign();
            ours.initVerify(kp.getPublic());
            ours.update(MSG, 0, 7);
            assertTrue(ours.verify(bcSig));
            ours.update(MSG);
            assertFalse("other message", ours.verify(bcSig));
            // BouncyCastle's own keys sign too
            ours.initSign(bcPriv);
            ours.update(MSG);
            bc.initVerify(bcPub);
            bc.update(MSG);
            assertTrue(bc.verify(ours.sign()));
        }
        KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        refused(InvalidKeyException.class, call(() -> Signature.getInstance("SM3WithSM2", P).initSign(rsa.getPrivate())));
        refused(InvalidAlgorithmParameterException.class, call(() -> kpg.initialize(new ECGenParameterSpec("sm2p256v1"))));
        refused(IllegalArgumentException.class, call(() -> kpg.initialize(8)));
    }

    @Test
    public void sm2KeyFactoryReadsTheEncodingsAndRefusesOtherKeys() throws Exception {
        software();
        KeyPair bcPair = KeyPairGenerator.getInstance("EC", BC).genKeyPair();
        KeyPairGenerator bcGen = KeyPairGenerator.getInstance("EC", BC);
        bcGen.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyFactory factory = KeyFactory.getInstance("SM2", P);
        for (KeyPair kp : new KeyPair[] { bcGen.generateKeyPair(), KeyPairGenerator.getInstance("SM2", P).generateKeyPair() }) {
            JCESM2PublicKey pub = (JCESM2PublicKey) factory.generatePublic(new X509EncodedKeySpec(kp.getPublic().getEncoded()));
            JCESM2PrivateKey priv = (JCESM2PrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(kp.getPrivate().getEncoded()));
            assertEquals(((java.security.interfaces.ECPublicKey) kp.getPublic()).getW(), pub.getW());
            assertEquals(pub.getW().getAffineX(), priv.getX());
            assertArrayEquals(pub.getEncoded(), factory.generatePublic(new X509EncodedKeySpec(pub.getEncoded())).getEncoded());
        }
        refused(IllegalArgumentException.class,
                call(() -> factory.generatePublic(new X509EncodedKeySpec(bcPair.getPublic().getEncoded()))),
                call(() -> factory.generatePrivate(new PKCS8EncodedKeySpec(bcPair.getPrivate().getEncoded()))));
        refused(InvalidKeySpecException.class, call(() -> factory.generatePublic(new ECGenParameterSpecKey())));
    }

    /** A key spec of no kind the factory reads. */
    private static class ECGenParameterSpecKey implements java.security.spec.KeySpec {
    }

    @Test
    public void postQuantumKeyFactoriesDecodeTheirEncodings() throws Exception {
        software();
        byte[] data = new byte[64];
        new java.util.Random(7).nextBytes(data);
        Key[] keys = { new JCEDilithiumPublicKey(2, 64, data, null), new JCEFalconPrivateKey(1, 64, data, null),
                new JCESphincsPlusPublicKey(0, 3, 1, 64, data, null), new JCEKyberPublicKey(3, 64, data, null) };
        String[] names = { "Dilithium", "Falcon", "SphincsPlus", "Kyber" };
        String[] oids = { "1.2.156.10197.2.0", "1.2.156.10197.2.2", "1.2.156.10197.2.1", "1.2.156.10197.2.3" };
        for (int i = 0; i < keys.length; i++) {
            for (String name : new String[] { names[i], oids[i] }) {
                KeyFactory factory = KeyFactory.getInstance(name, P);
                Key back = keys[i] instanceof PublicKey ? factory.generatePublic(new X509EncodedKeySpec(keys[i].getEncoded()))
                        : factory.generatePrivate(new PKCS8EncodedKeySpec(keys[i].getEncoded()));
                assertEquals(name, keys[i], back);
                refused(InvalidKeySpecException.class, call(() -> factory.generatePublic(new ECGenParameterSpecKey())),
                        call(() -> factory.generatePrivate(new X509EncodedKeySpec(data))));
            }
        }
        Signature.getInstance("1.2.156.10197.2.0.4", P);
    }

    @Test
    public void gdj081CertificatesAreIssuedAndParsed() throws Exception {
        software();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", P);
        KeyPair issuer = kpg.generateKeyPair();
        KeyPair subject = kpg.generateKeyPair();
        GDJ081V1CertificateGenerator gen = new GDJ081V1CertificateGenerator();
        gen.setIssuerSN(new byte[] { 1, 2, 3, 4, 5, 6 });
        gen.setCertificateSN(new byte[] { 0, 0, 0, 0, 0, 9 });
        gen.setValidate(new Date());
        gen.setPublicKey(subject.getPublic());
        byte[] encoded = gen.generateCertificate(issuer.getPrivate()).getEncoded();

        CertificateFactory factory = CertificateFactory.getInstance("GDJ.081", P);
        Certificate cert = factory.generateCertificate(new ByteArrayInputStream(encoded));
        assertArrayEquals(encoded, cert.getEncoded());
        assertEquals(subject.getPublic(), cert.getPublicKey());
        cert.verify(issuer.getPublic());
        refused(SignatureException.class, call(() -> cert.verify(subject.getPublic())));
        encoded[10] ^= 1;
        Certificate changed = factory.generateCertificate(new ByteArrayInputStream(encoded));
        refused(SignatureException.class, call(() -> changed.verify(issuer.getPublic())));
        PublicKey ec = KeyPairGenerator.getInstance("EC", BC).generateKeyPair().getPublic();
        refused(IllegalArgumentException.class, () -> gen.setIssuerSN(new byte[5]), () -> gen.setPublicKey(ec));
    }

    @Test
    public void pkcs10AndEncryptedPkcs8BuildersMakeWhatBouncyCastleReads() throws Exception {
        software();
        KeyPair kp = KeyPairGenerator.getInstance("SM2", P).generateKeyPair();
        JCESM2PublicKey pub = (JCESM2PublicKey) kp.getPublic();
        PKCS10CertificationRequest csr = new BcPKCS10CertificationRequestBuilder(new X500Name("CN=device,O=Quatetix"),
                new SM2KeyParameters(256, false, pub.getW().getAffineX(), pub.getW().getAffineY()))
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(P).build(kp.getPrivate()));
        PKCS10CertificationRequest read = new PKCS10CertificationRequest(csr.getEncoded());
        assertTrue(read.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(read.getSubjectPublicKeyInfo())));
        assertEquals("CN=device,O=Quatetix", read.getSubject().toString());
        refused(IOException.class, call(() -> new BcPKCS10CertificationRequestBuilder(new X500Name("CN=x"), new PQCParameters(false))));

        char[] password = "secret".toCharArray();
        PKCS8EncryptedPrivateKeyInfo enc = new JcaPKCS8EncryptedPrivateKeyInfoBuilder(kp.getPrivate())
                .build(new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC).setProvider(BC).build(password));
        PKCS8EncryptedPrivateKeyInfo encRead = new PKCS8EncryptedPrivateKeyInfo(enc.getEncoded());
        PrivateKeyInfo info = encRead.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password));
        assertArrayEquals(kp.getPrivate().getEncoded(), info.getEncoded());
        refused(PKCSException.class, call(() -> encRead.decryptPrivateKeyInfo(
                new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build("wrong".toCharArray()))));
    }

    @Test
    public void sm2SoftwareEngineEncryptsAndDecrypts() throws Exception {
        software();
        JCESM2PrivateKey priv = (JCESM2PrivateKey) KeyPairGenerator.getInstance("SM2", P).generateKeyPair().getPrivate();
        SM2KeyParameters pub = new SM2KeyParameters(256, false, priv.getX(), priv.getY());
        SM2PrivateKeyParameters key = new SM2PrivateKeyParameters(null, 256, priv.getX(), priv.getY(), priv.getS());
        for (byte[] plain : new byte[][] { MSG, new byte[100] }) {
            SM2EncryptionEncoding enc = new SM2EncryptionEncoding();
            enc.init(true, pub);
            byte[] cipher = enc.processBlock(plain, 0, plain.length);
            SM2EncryptionEncoding dec = new SM2EncryptionEncoding();
            dec.init(false, key);
            assertArrayEquals(plain, dec.processBlock(cipher, 0, cipher.length));
            cipher[cipher.length - 1] ^= 1;
            refused(RuntimeException.class, call(() -> dec.processBlock(cipher, 0, cipher.length)));
        }
    }

    @Test
    public void hsmKeyStoreListsAndLoadsDeviceKeys() throws Exception {
        device();
        SwxaDeviceFactory.getInstance().importKey("provider-k1", new byte[16]);
        SwxaDeviceFactory.getInstance().importKey("provider-k2", new byte[32]);
        KeyStore store = KeyStore.getInstance("HSM", P);
        store.load(new HSMKeyStore.HSMLoadStoreParameter("127.0.0.1"));
        List<String> aliases = Collections.list(store.aliases());
        assertTrue(aliases.toString(), aliases.contains("SYMM1") && aliases.contains("SYMM2"));
        assertEquals(aliases.size(), store.size());
        assertTrue(store.containsAlias("symm2"));
        assertFalse(store.containsAlias("SM2Sign1"));
        HSMKeyStore.ExportKeyEntry entry = (HSMKeyStore.ExportKeyEntry) store.getEntry("SYMM2", null);
        assertTrue(entry.isSymmetric());
        assertEquals(2, ((HsmSecretKeySpec) entry.getSecretKey()).getKeyIndex());
        refused(KeyStoreException.class, call(() -> store.getEntry("SYMM9", null)));
        refused(IllegalArgumentException.class, call(() -> store.containsAlias("AES1")), call(() -> store.containsAlias("SYMM")));
        KeyStore other = KeyStore.getInstance("HSM", P);
        refused(CryptoRuntimeException.class, call(() -> other.load(new HSMKeyStore.HSMLoadStoreParameter("127.0.0.2"))));
    }
}
