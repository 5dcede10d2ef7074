/*
 * Runs the client SDK end to end against the SdkStandIns services on local ports. It covers
 * properties-file configuration, tokens for four auth setups, symmetric, batch and file
 * encryption, HMAC, random numbers, SM2 signatures, encoded signed data, one-time codes, the
 * one-API classes, a lost POST answer and the HARD_SOFT fallback. start builds the services,
 * installs their trust store as the JVM default and loads the configuration. The tests then share
 * the engine state, so b_ restores the AK/SK setup before returning. Many service results are
 * cross-checked with BouncyCastle using the key that escrowedKey fetches.
 */
package com.quatetix.sdk;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.common.util.CryptoUtil;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.engine.ApplicationTokenEngine;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.token.config.AkSkAuthConfig;
import com.quatetix.sdk.core.token.config.CPCSAuthConfig;
import com.quatetix.sdk.core.token.config.GaysAkSkAuthConfig;
import com.quatetix.sdk.core.token.config.UsernameAuthConfig;
import com.quatetix.sdk.core.token.service.TokenService;
import com.quatetix.sdk.enc.cache.keycache.KeyCacheUtil;
import com.quatetix.sdk.enc.config.EncConfig;
import com.quatetix.sdk.enc.config.EncServiceConfig;
import com.quatetix.sdk.enc.enums.EncCallModeEnum;
import com.quatetix.sdk.enc.enums.HmacAlgEnum;
import com.quatetix.sdk.enc.enums.PaddingEnum;
import com.quatetix.sdk.enc.enums.SymmAlgEnum;
import com.quatetix.sdk.enc.request.*;
import com.quatetix.sdk.enc.schedule.healthcheck.EncHealthCheck;
import com.quatetix.sdk.enc.service.EncService;
import com.quatetix.sdk.otp.config.SecauthConfig;
import com.quatetix.sdk.otp.config.SecauthServiceConfig;
import com.quatetix.sdk.otp.request.AttestRequestData;
import com.quatetix.sdk.otp.request.RequestBase;
import com.quatetix.sdk.otp.service.SecauthService;
import com.quatetix.sdk.svs.request.*;
import com.quatetix.sdk.svs.response.CommonCertVO;
import com.quatetix.sdk.svs.service.SvsService;
import com.sdk.all.request.*;
import com.sdk.all.service.impl.*;
import org.apache.hc.core5.http.HttpHost;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stub.sdk.OtpStandIn;
import stub.sdk.SdkStandIns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.*;

/**
 * The client SDK against the service stand-ins (stubs/stub/sdk), set up through a properties file as
 * a user would. The SDK's configuration is JVM-wide, so one class holds all SDK jobs; the soft
 * fallback stops the encryption stand-in and runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkServicesTest {

    /**
     * Shared by the tests; its token, enc, svs and otp members supply the ports written into the
     * properties file.
     */
    static SdkStandIns services;
    static File dir;
    /**
     * Passed directly to each getInstance call, so these BouncyCastle algorithms work without
     * registering the provider.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();

    @BeforeClass
    public static void start() throws Exception {
        services = new SdkStandIns(SdkStandIns.demoAccounts(), 0, 0, 0, 0);
        dir = Files.createTempDirectory("sdk").toFile();
        // Must be set before the first TLS connection, because the JVM's default SSL context reads
        // these properties when it is first created; the CPCS token calls in b_ go over https.
        System.setProperty("javax.net.ssl.trustStore", services.writeTrustStore(new File(dir, "trust.p12").toPath()).toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // a path that cannot be read is refused and leaves the setup to the next call
        refused(() -> ApplicationContextConfig.initServiceConfig(new File(dir, "missing.properties").getPath()));
        ApplicationContextConfig.initServiceConfig(config("sdk.properties", "sk=demoSk"));
        // the config watchdog parses the file once more after 5 s; let that pass before tests change the engine
        Object first = ApplicationContextConfig.getHttpEncServiceConfig();
        // Compares object identity, so the wait ends as soon as the reparse installs a new config
        // object; await gives up after about 30 s.
        await(() -> ApplicationContextConfig.getHttpEncServiceConfig() != first);
    }

    @AfterClass
    public static void stop() {
        services.stop();
    }

    /**
     * Rewrites the file on each call; extra goes right after the ak line (for example "sk=demoSk"
     * becomes its own line), and every port comes from the running services.
     */
    static String config(String name, String extra) throws Exception {
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("tokenType=1\ntokenIp=127.0.0.1\ntokenPort=" + services.token.getPort() + "\nak=demoAk\n" + extra
                    + "\nencServiceIp=127.0.0.1\nencServicePort=" + services.enc.getPort()
                    + "\nsvsServiceIp=127.0.0.1\nsvsServicePort=" + services.svs.getPort()
                    + "\nsecauthServiceIp=127.0.0.1\nsecauthServicePort=" + services.otp.getPort() + "\n");
        }
        return f.getPath();
    }

    /**
     * Only SDKException counts as a refusal: a normal return fails with "accepted", and any other
     * exception propagates, since fail's AssertionError is not an SDKException.
     */
    static void refused(Runnable r) {
        try {
            r.run();
            fail("accepted");
        } catch (SDKException expected) {
        }
    }

    @Test
    public void a_configFromPropertiesFile() throws Exception {
        // tokenType=1 from the file must reach the token engine, and the enc and secauth ports
        // must match the services the file named.
        assertEquals(Integer.valueOf(1), ApplicationTokenEngine.buildInstance().getTokenType());
        assertEquals(services.enc.getPort(), ApplicationContextConfig.getHttpEncServiceConfig().getServiceHost().getPort());
        assertEquals(services.otp.getPort(), ApplicationContextConfig.getHttpSecauthServiceConfig().getServiceHost().getPort());
        refused(() -> ApplicationContextConfig.analyzeSdkConfig(new File(dir, "missing.properties").getPath()));
        File noAk = new File(dir, "noak.properties");
        // A file that has an address but no ak line must be refused.
        Files.write(noAk.toPath(), "tokenIp=127.0.0.1\ntokenPort=1\n".getBytes(StandardCharsets.UTF_8));
        refused(() -> ApplicationContextConfig.analyzeSdkConfig(noAk.getPath()));
    }

    @Test
    public void b_tokenForEachType() throws Exception {
        ApplicationTokenEngine engine = ApplicationTokenEngine.buildInstance();
        // Kept so that the finally block can restore the AK/SK setup for the tests that follow.
        AkSkAuthConfig aksk = engine.getAkSkAuthConfig();
        try {
            assertNotNull(TokenService.buildInstance().getToken());

            UsernameAuthConfig user = new UsernameAuthConfig();
            user.setIp("127.0.0.1");
            user.setPort(services.token.getPort());
            user.setUserName("tenant@app");
            user.setUserPwd("demoPwd");
            engine.initConfig(user);
            assertNotNull(TokenService.buildInstance().getToken());
            // The password changes on the object already handed to initConfig, so the refusal
            // relies on the engine reading that same object when it fetches the next token.
            user.setUserPwd("wrong");
            refused(() -> TokenService.buildInstance().getToken());

            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair kp = g.generateKeyPair();
            GaysAkSkAuthConfig gays = new GaysAkSkAuthConfig();
            gays.setIp("127.0.0.1");
            gays.setPort(services.token.getPort());
            gays.setAk("demoAk");
            gays.setSk("demoSk");
            // The GA credentials are a self-signed SM2 certificate and the PKCS#8 encoding of its
            // private key, both in Base64.
            gays.setPubCertGaBase64(Base64.getEncoder().encodeToString(selfSigned(kp).getEncoded()));
            gays.setPriKeyGaBase64(Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()));
            engine.initConfig(gays);
            assertNotNull(TokenService.buildInstance().getToken());
            gays.setSk("wrong");
            refused(() -> TokenService.buildInstance().getToken());

            CPCSAuthConfig cpcs = new CPCSAuthConfig();
            // IAM and CPCS both point at the token service over https, so these calls depend on
            // the trust store set up in start.
            String host = "https://127.0.0.1:" + services.token.getPort();
            cpcs.setIamDomain(host);
            cpcs.setCpcsDomain(host);
            cpcs.setIamAk("iamAk");
            cpcs.setIamSk("iamSk");
            cpcs.setIamTenantName("tenant");
            cpcs.setAk("demoAk");
            cpcs.setSk("demoSk");
            cpcs.setIamTokenUri("/v3.0/OS-AUTH/accesskey/tokens");
            cpcs.setCpcsTokenUri("/v1/{project_id}/cpcs/tenant/token");
            cpcs.setIamTokenHeader("X-Subject-Token");
            cpcs.setCpcsTokenHeader("X-Cpcs-Token");
            cpcs.setxCpcsUrlHeader("X-Cpcs-Url");
            engine.initConfig(cpcs);
            assertNotNull(TokenService.buildInstance().getToken());
            // An encryption call made while the CPCS setup is active must also succeed.
            assertNotNull(random(8));
            cpcs.setSk("wrong");
            refused(() -> TokenService.buildInstance().getToken());

            engine.initConfig(aksk);
            aksk.setSk("wrong");
            refused(() -> TokenService.buildInstance().getToken());
        } finally {
            // Restores the secret, reapplies the AK/SK config and fetches a fresh token, so later
            // tests do not inherit the wrong credentials set above.
            aksk.setSk("demoSk");
            engine.initConfig(aksk);
            engine.loadToken();
        }
    }

    /**
     * Subject and issuer are both CN=client, the serial is 1, and the certificate is valid from
     * now for 86,400,000 ms (one day), signed with SM3withSM2 by its own key.
     */
    static java.security.cert.X509Certificate selfSigned(KeyPair kp) throws Exception {
        org.bouncycastle.asn1.x500.X500Name dn = new org.bouncycastle.asn1.x500.X500Name("CN=client");
        return new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().setProvider(BC).getCertificate(
                new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(dn, java.math.BigInteger.ONE,
                        new java.util.Date(), new java.util.Date(System.currentTimeMillis() + 86_400_000L), dn, kp.getPublic())
                        .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(kp.getPrivate())));
    }

    static byte[] random(int n) {
        com.quatetix.sdk.enc.request.GenerateRandomDTO dto = new com.quatetix.sdk.enc.request.GenerateRandomDTO();
        dto.setLength(n);
        return EncService.buildInstance().generateRandom(dto).getOutData();
    }

    /**
     * A null iv sets no IV, so the service applies its default; c_ shows that for SM4 CBC this
     * default equals sixteen ASCII '0' characters.
     */
    static byte[] encrypt(String key, SymmAlgEnum alg, PaddingEnum pad, byte[] iv, byte[] data) {
        SymmetricInternalEncryptDTO dto = new SymmetricInternalEncryptDTO().setAlgType(alg).setPaddingType(pad).setInData(data);
        if (iv != null) {
            dto.setIv(iv);
        }
        dto.setKeyName(key);
        return EncService.buildInstance().internalSymmetricEncrypt(dto).getOutData();
    }

    static byte[] decrypt(String key, SymmAlgEnum alg, PaddingEnum pad, byte[] iv, byte[] data) {
        SymmetricInternalDecryptDTO dto = new SymmetricInternalDecryptDTO().setAlgType(alg).setPaddingType(pad).setInData(data);
        if (iv != null) {
            dto.setIv(iv);
        }
        dto.setKeyName(key);
        return EncService.buildInstance().internalSymmetricDecrypt(dto).getOutData();
    }

    /** The plaintext key the service holds, fetched the way the soft mode does. */
    static byte[] escrowedKey(String name, String type) {
        com.quatetix.sdk.common.response.KeyNameCacheVO vo = new com.quatetix.sdk.common.response.KeyNameCacheVO();
        vo.setKeyName(name);
        vo.setKeyType(type);
        // getCipherKey returns the key as Base64 text, which is decoded here into raw bytes for
        // the local cipher.
        return Base64.getDecoder().decode(com.quatetix.sdk.enc.schedule.findkey.FindSymmetricKey.getCipherKey(vo));
    }

    @Test
    public void c_symmetricEncryptDecrypt() throws Exception {
        // 33 bytes, which is not a multiple of the 16-byte SM4 block, so PKCS7 padding brings the
        // ciphertext to 48 bytes.
        byte[] data = "symmetric data, not block aligned".getBytes(StandardCharsets.UTF_8);
        byte[] c1 = encrypt("sm4key", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, data);
        assertArrayEquals(data, decrypt("sm4key", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, c1));
        // Decrypting locally with the escrowed key confirms that the service ran SM4 CBC with that
        // key and this IV; a wrong IV would corrupt the first block.
        Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", BC);
        sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(escrowedKey("sm4key", "SM4"), "SM4"),
                new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.US_ASCII)));
        assertArrayEquals(data, sm4.doFinal(c1));

        // 8 bytes because 3DES works on 8-byte blocks; decrypt must be given the same IV.
        byte[] iv8 = random(8);
        // OFB runs as a stream mode, so NOPADDING is accepted; 24 bytes is also exactly three 3DES
        // blocks.
        byte[] c2 = encrypt("desKey", SymmAlgEnum.SGD_3DES_OFB, PaddingEnum.NOPADDING, iv8, new byte[24]);
        assertArrayEquals(new byte[24], decrypt("desKey", SymmAlgEnum.SGD_3DES_OFB, PaddingEnum.NOPADDING, iv8, c2));
        // The refusals cover an AES algorithm with the SM4 key, SM4 ECB without padding on 33
        // bytes, and a key name the service never created.
        refused(() -> encrypt("sm4key", SymmAlgEnum.SGD_AES_ECB, PaddingEnum.PKCS7PADDING, null, data));
        refused(() -> encrypt("sm4key", SymmAlgEnum.SGD_SM4_ECB, PaddingEnum.NOPADDING, null, data));
        refused(() -> decrypt("neverMade", SymmAlgEnum.SGD_SM4_ECB, PaddingEnum.PKCS7PADDING, null, c1));
    }

    @Test
    public void d_batch() {
        Map<String, byte[]> in = new HashMap<>();
        in.put("a", "first".getBytes(StandardCharsets.UTF_8));
        // 40 zero bytes gives a second entry whose length is not a multiple of 16.
        in.put("b", new byte[40]);
        SymmetricInternalEncryptBatchDTO e = new SymmetricInternalEncryptBatchDTO();
        e.setKeyName("batchKey");
        e.setInDataMap(in);
        Map<String, byte[]> cipher = EncService.buildInstance().internalSymmetricEncryptBatch(e).getOutData();
        // The batch ciphertext equals a single SM4 CBC PKCS7 call with no IV, so batch mode uses
        // the same default algorithm, padding and IV, and its output is deterministic.
        assertArrayEquals(encrypt("batchKey", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, in.get("a")), cipher.get("a"));
        SymmetricInternalDecryptBatchDTO d = new SymmetricInternalDecryptBatchDTO();
        d.setKeyName("batchKey");
        d.setInDataMap(cipher);
        Map<String, byte[]> plain = EncService.buildInstance().internalSymmetricDecryptBatch(d).getOutData();
        assertArrayEquals(in.get("a"), plain.get("a"));
        assertArrayEquals(in.get("b"), plain.get("b"));
        // An empty map must be refused rather than returning an empty result.
        d.setInDataMap(new HashMap<>());
        refused(() -> EncService.buildInstance().internalSymmetricDecryptBatch(d));
    }

    @Test
    public void e_fileEncryptDecrypt() throws Exception {
        // 1,048,592 bytes is a multiple of 16, while 2,098,152 leaves 8 bytes over the last block;
        // both sizes exceed 1 MiB.
        for (int size : new int[]{1024 * 1024 + 16, 2 * 1024 * 1024 + 1000}) {
            byte[] data = new byte[size];
            // Seeding with the size makes the content the same on every run.
            new java.util.Random(size).nextBytes(data);
            File in = new File(dir, "in" + size), enc = new File(dir, "enc" + size), out = new File(dir, "out" + size);
            Files.write(in.toPath(), data);
            SymmetricInternalEncryptFileDTO e = new SymmetricInternalEncryptFileDTO();
            e.setKeyName("fileKey");
            e.setInFilePath(in.getPath());
            e.setOutFilePath(enc.getPath());
            EncService.buildInstance().internalSymmetricEncryptFile(e);
            Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", BC);
            sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(escrowedKey("fileKey", "SM4"), "SM4"),
                    new IvParameterSpec("0000000000000000".getBytes(StandardCharsets.US_ASCII)));
            // The file must equal one SM4 CBC PKCS7 pass over the whole content with the default
            // IV, so however the SDK reads the file, it produces one continuous ciphertext.
            assertArrayEquals(sm4.doFinal(data), Files.readAllBytes(enc.toPath()));
            SymmetricInternalDecryptFileDTO d = new SymmetricInternalDecryptFileDTO();
            d.setKeyName("fileKey");
            d.setInFilePath(enc.getPath());
            d.setOutFilePath(out.getPath());
            EncService.buildInstance().internalSymmetricDecryptFile(d);
            assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        }
        SymmetricInternalEncryptFileDTO missing = new SymmetricInternalEncryptFileDTO();
        missing.setKeyName("fileKey");
        missing.setInFilePath(new File(dir, "none").getPath());
        missing.setOutFilePath(new File(dir, "none.enc").getPath());
        // An input path that does not exist must be refused.
        refused(() -> EncService.buildInstance().internalSymmetricEncryptFile(missing));
    }

    static HmacInternalVerifyDTO hmacDto(byte[] data, byte[] hmac, HmacAlgEnum alg) {
        HmacInternalVerifyDTO dto = new HmacInternalVerifyDTO();
        // The key name is built from the enum, for example hmacKeySGD_SM3, which is the name the
        // file HMAC below uses directly.
        dto.setKeyName("hmacKey" + alg);
        dto.setAlgType(alg);
        dto.setInData(data);
        dto.setHmacData(hmac);
        return dto;
    }

    @Test
    public void f_hmacAndVerify() throws Exception {
        EncService s = EncService.buildInstance();
        byte[] data = "hmac data".getBytes(StandardCharsets.UTF_8);
        for (HmacAlgEnum alg : new HmacAlgEnum[]{HmacAlgEnum.SGD_SM3, HmacAlgEnum.SGD_SHA256}) {
            byte[] raw = s.noDigestInternalHmac(hmacDto(data, null, alg)).getOutData();
            // substring(4) drops the SGD_ prefix: SGD_SM3 gives HMACSM3 with key type HMAC_SM3,
            // and SGD_SHA256 gives HMACSHA256 with HMAC_SHA256.
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HMAC" + alg.name().substring(4), BC);
            mac.init(new SecretKeySpec(escrowedKey("hmacKey" + alg, "HMAC_" + alg.name().substring(4)), "HMAC"));
            // The noDigest variant is a plain HMAC of the data; doFinal resets the Mac, so it can
            // be reused below.
            assertArrayEquals(mac.doFinal(data), raw);
            assertTrue(s.noDigestInternalVerifyHmac(hmacDto(data, raw, alg)));
            byte[] digested = s.internalHmac(hmacDto(data, null, alg)).getOutData();
            // The other variant computes the HMAC over the SM3 digest of the data, even for the
            // SHA-256 key, so a raw HMAC must not verify against it.
            assertArrayEquals(mac.doFinal(CryptoUtil.sm3Digest(data)), digested);
            assertTrue(s.internalVerifyHmac(hmacDto(data, digested, alg)));
            assertFalse(s.internalVerifyHmac(hmacDto(data, raw, alg)));
        }
        File f = new File(dir, "hmac.txt");
        Files.write(f.toPath(), data);
        HmacInternalFileVerifyDTO fd = new HmacInternalFileVerifyDTO();
        fd.setKeyName("hmacKeySGD_SM3");
        fd.setInFilePath(f.getPath());
        // The same DTO carries the file path for computing and the HMAC for verifying. A digested
        // file HMAC fails the no-digest check, and a no-digest HMAC then passes it.
        fd.setHmacData(s.internalHmacFile(fd).getOutData());
        assertTrue(s.internalVerifyHmacFile(fd));
        assertFalse(s.noDigestInternalVerifyHmacFile(fd));
        fd.setHmacData(s.noDigestInternalHmacFile(fd).getOutData());
        assertTrue(s.noDigestInternalVerifyHmacFile(fd));
        HmacInternalDTO wrongKey = hmacDto(data, null, HmacAlgEnum.SGD_SM3);
        // Using an SM4 key for HMAC must be refused.
        wrongKey.setKeyName("sm4key");
        refused(() -> s.internalHmac(wrongKey));
    }

    @Test
    public void g_random() {
        assertEquals(16, random(16).length);
        // Two 32-byte draws are expected to differ, so equal outputs fail the test.
        assertFalse(java.util.Arrays.equals(random(32), random(32)));
        com.quatetix.sdk.svs.request.GenerateRandomDTO dto = new com.quatetix.sdk.svs.request.GenerateRandomDTO();
        dto.setLength(24);
        assertEquals(24, SvsService.buildInstance().generateRandom(dto).getOutData().length);
        // A length of zero must be refused.
        refused(() -> random(0));
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * publicKey is Base64 of an X.509 SubjectPublicKeyInfo, and derSignature is a DER-encoded SM2
     * signature.
     */
    static boolean bcVerify(String publicKey, byte[] data, byte[] derSignature) throws Exception {
        Signature v = Signature.getInstance("SM3withSM2", BC);
        v.initVerify(java.security.KeyFactory.getInstance("EC", BC).generatePublic(
                new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
        v.update(data);
        return v.verify(derSignature);
    }

    @Test
    public void h_signatureService() throws Exception {
        SvsService svs = SvsService.buildInstance();
        byte[] data = "to be signed".getBytes(StandardCharsets.UTF_8);
        for (String container : new String[]{"alice", "bob"}) {
            CommonCertVO cert = svs.certData(new CommonCertDTO().setContainerName(container));
            // The internal signature is DER-encoded and is checked with BouncyCastle against the
            // container's published public key.
            String sig = svs.internalEccSign(new InternalEccSignDTO().setContainerName(container).setInData(b64(data))).getSignature();
            assertTrue(bcVerify(cert.getPublicKey(), data, Base64.getDecoder().decode(sig)));
            InternalEccVerifySignDTO v = new InternalEccVerifySignDTO().setContainerName(container).setInData(b64(data)).setSignedData(sig);
            assertTrue(svs.internalEccVerifySign(v).getVerifyResult());
            // setInData changes v itself, so this verifies the same signature over three zero
            // bytes.
            assertFalse(svs.internalEccVerifySign(v.setInData(b64(new byte[3]))).getVerifyResult());
            // The Ukey form is not DER: it must be exactly 128 bytes and is checked through
            // CryptoUtil.sm2Verify with a key from the SwxaJCE provider.
            byte[] gm = Base64.getDecoder().decode(svs.internalEccSignToUkey(new InternalEccSignDTO().setContainerName(container).setInData(b64(data))).getSignature());
            assertEquals(128, gm.length);
            java.security.PublicKey pk = java.security.KeyFactory.getInstance("SM2", "SwxaJCE").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(Base64.getDecoder().decode(cert.getPublicKey())));
            CryptoUtil.sm2Verify(pk, data, gm);
            // Flipping one bit must make sm2Verify throw SDKException rather than return.
            gm[100] ^= 1;
            try {
                CryptoUtil.sm2Verify(pk, data, gm);
                fail("changed signature verified");
            } catch (SDKException expected) {
            }
            ExternalEccVerifySignAndCertInfoDTO byCert = new ExternalEccVerifySignAndCertInfoDTO().setClientCertData(cert.getCert())
                    .setInData(b64(data)).setSignedData(sig);
            // The CN read from the certificate must equal the container name.
            assertEquals(container, svs.externalEccVerifySignAndCertInfo(byCert).getCn());
            assertTrue(svs.externalEccVerifySignAndCertInfo(byCert).getVerifyResult());
            // These setters mutate byCert, so the refused call carries both the changed data and a
            // client certificate that is Base64 of plain bytes.
            assertFalse(svs.externalEccVerifySignAndCertInfo(byCert.setInData(b64(new byte[1]))).getVerifyResult());
            refused(() -> svs.externalEccVerifySignAndCertInfo(byCert.setClientCertData(b64(data))));
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair kp = g.generateKeyPair();
        String pub = b64(kp.getPublic().getEncoded());
        // External signing takes the key pair from the caller, so BouncyCastle can check the
        // result with the public key generated here.
        String sig = svs.externalEccSign(new ExternalEccSignDTO().setPrivateKey(b64(kp.getPrivate().getEncoded()))
                .setPublicKey(pub).setInData(b64(data))).getSignature();
        assertTrue(bcVerify(pub, data, Base64.getDecoder().decode(sig)));
        ExternalEccVerifySignDTO ev = new ExternalEccVerifySignDTO().setPublicKey(pub).setInData(b64(data)).setSignedData(sig);
        assertTrue(svs.externalEccVerifySign(ev).getVerifyResult());
        // Verifying against bob's public key must return false rather than throw.
        assertFalse(svs.externalEccVerifySign(ev.setPublicKey(svs.certData(new CommonCertDTO().setContainerName("bob")).getPublicKey())).getVerifyResult());
        // Input that is not Base64 must be refused.
        refused(() -> svs.internalEccSign(new InternalEccSignDTO().setContainerName("alice").setInData("not base64!")));
    }

    @Test
    public void i_signedDataEncodeDecode() {
        SvsService svs = SvsService.buildInstance();
        String data = b64("signed message".getBytes(StandardCharsets.UTF_8));
        // Attached signed data carries its content, so decoding needs no separate data.
        String attached = svs.internalEncodeSign(new InternalEncodeSignDTO().setContainerName("alice").setData(data)).getSignedData();
        assertTrue(svs.internalDecodeSign(new InternalDecodeSignDTO().setP7SignedData(attached)).isVerifyResult());
        String detached = svs.internalEncodeSign(new InternalEncodeSignDTO().setContainerName("bob").setData(data).setAttach("DETACHED")).getSignedData();
        // Detached signed data needs the original data and the DETACHED flag again in order to
        // verify.
        InternalDecodeSignDTO d = new InternalDecodeSignDTO().setP7SignedData(detached).setAttach("DETACHED").setData(data);
        assertTrue(svs.internalDecodeSign(d).isVerifyResult());
        assertFalse(svs.internalDecodeSign(d.setData(b64(new byte[4]))).isVerifyResult());
        // Without data a detached signature cannot be checked and is refused; plain Base64 that is
        // not signed data is refused as well.
        refused(() -> svs.internalDecodeSign(d.setData(null)));
        refused(() -> svs.internalDecodeSign(new InternalDecodeSignDTO().setP7SignedData(data)));
    }

    static String verifyOtp(String user, String challenge, String password) {
        AttestRequestData data = new AttestRequestData();
        data.setUserName(user);
        data.setCommandWord(challenge);
        data.setPassword(password);
        RequestBase<AttestRequestData> req = new RequestBase<>();
        req.setData(data);
        // Returns the service's result text, which the tests expect to be "success" for a valid
        // code.
        return SecauthService.buildInstance().verifyCode(req);
    }

    @Test
    public void j_secauthVersionAndCode() {
        Object fromFile = ApplicationContextConfig.getHttpSecauthServiceConfig();
        SecauthServiceConfig config = new SecauthServiceConfig();
        // A config with no address is refused.
        refused(() -> SecauthConfig.initSecAuthConfig(config));
        config.setServiceIp("127.0.0.1");
        config.setServicePort(services.otp.getPort());
        config.setSslSocketType("1");
        SecauthConfig.initSecAuthConfig(config);
        assertNotSame("a refused call leaves the setup to the next one", fromFile, ApplicationContextConfig.getHttpSecauthServiceConfig());
        assertNotNull(SecauthService.buildInstance().getVersion().getVersion());
        String seed = SdkStandIns.demoAccounts().getProperty("otp.alice");
        // Codes come from OtpStandIn.otp with alice's seed at the current time; when a challenge
        // is used, the same challenge must be sent along with the code.
        assertEquals("success", verifyOtp("alice", null, OtpStandIn.otp(seed, System.currentTimeMillis(), null)));
        assertEquals("success", verifyOtp("alice", "8812", OtpStandIn.otp(seed, System.currentTimeMillis(), "8812")));
        // A code made for challenge 8812 must fail with 8813, and so must a user the account list
        // does not contain.
        String wrong = OtpStandIn.otp(seed, System.currentTimeMillis(), "8812");
        refused(() -> verifyOtp("alice", "8813", wrong));
        refused(() -> verifyOtp("mallory", null, wrong));
    }

    @Test
    public void k_oneApiServices() throws Exception {
        BaseDTO in = new BaseDTO();
        in.setKeyName("oneApiKey");
        in.setInData("one api".getBytes(StandardCharsets.UTF_8));
        BaseDTO cipher = new BaseDTO();
        cipher.setKeyName("oneApiKey");
        // The one-API classes take the key name and data in a BaseDTO, and the matching decrypt
        // class turns the ciphertext back into the plaintext.
        cipher.setInData(new SymmetricEncryptImpl().process(in).getOutData());
        assertArrayEquals(in.getInData(), new SymmetricDecryptImpl().process(cipher).getOutData());

        BaseBatchDTO batch = new BaseBatchDTO();
        batch.setKeyName("oneApiKey");
        batch.setInDataMap(new HashMap<>());
        batch.getInDataMap().put("x", in.getInData());
        // The batch output replaces the input map, so the same DTO then feeds the batch decrypt;
        // its entry x must equal the single-call ciphertext.
        batch.setInDataMap(new SymmetricEncryptBatchImpl().process(batch).getOutData());
        assertArrayEquals(cipher.getInData(), batch.getInDataMap().get("x"));
        assertArrayEquals(in.getInData(), new SymmetricDecryptBatchImpl().process(batch).getOutData().get("x"));

        File plain = new File(dir, "oneapi.txt"), enc = new File(dir, "oneapi.enc"), out = new File(dir, "oneapi.out");
        Files.write(plain.toPath(), in.getInData());
        BaseFileDTO f = new BaseFileDTO();
        f.setKeyName("oneApiKey");
        f.setInFilePath(plain.getPath());
        f.setOutFilePath(enc.getPath());
        new SymmetricEncryptFileImpl().process(f);
        // The same DTO is reused with its paths swapped, so the encrypted file becomes the input.
        f.setInFilePath(enc.getPath());
        f.setOutFilePath(out.getPath());
        assertEquals(out.getPath(), new SymmetricDecryptFileImpl().process(f).getOutFilePath());
        assertArrayEquals(in.getInData(), Files.readAllBytes(out.toPath()));

        in.setKeyName("oneApiHmac");
        f.setKeyName("oneApiHmac");
        f.setInFilePath(plain.getPath());
        // Two HMACs of the same data must agree, and the file HMAC is expected to be 32 bytes.
        assertArrayEquals(new HMACImpl().process(in).getOutData(), new HMACImpl().process(in).getOutData());
        assertEquals(32, new HMACFileImpl().process(f).getOutData().length);

        BaseSignDTO sign = new BaseSignDTO();
        sign.setContainerName("alice");
        sign.setData(b64(in.getInData()));
        BaseVerifyDTO verify = new BaseVerifyDTO();
        verify.setSignData(new InternalEncodeSignImpl().process(sign).getSignedData());
        assertTrue(new InternalDecodeSignImpl().process(verify).isVerifyResult());
        // Eight zero bytes are not signed data, so decoding is refused.
        verify.setSignData(b64(new byte[8]));
        refused(() -> new InternalDecodeSignImpl().process(verify));
        // in now carries the HMAC key name and 7 plaintext bytes, so using it as ciphertext must
        // be refused.
        refused(() -> new SymmetricDecryptImpl().process(in));
    }

    /** A POST whose answer is lost may have been carried out already: it is not sent again. */
    @Test
    public void l_postWhoseAnswerIsLostIsSentOnce() throws Exception {
        AtomicInteger received = new AtomicInteger();
        // A raw loopback server reads each request, counts it and closes the connection without
        // answering.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread reader = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        int length = 0;
                        // Headers end at the blank line, and "content-length:" is 15 characters,
                        // so substring(15) is the value. A stream that ends first makes readLine
                        // return null, and the resulting exception ends the reader.
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        // Reads the body; try-with-resources then closes the socket, so the client
                        // never gets a response.
                        in.read(new char[length]);
                        received.incrementAndGet();
                    } catch (Exception closed) {
                        // accept throws once the surrounding try block closes the server socket,
                        // which ends the loop.
                        return;
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
            refused(() -> HttpClientCommonUtil.post(new HttpHost("http", "127.0.0.1", server.getLocalPort()), "/", "{}", null, String.class));
        }
        // Exactly one request reached the server, so the SDK did not resend the POST after the
        // connection dropped.
        assertEquals(1, received.get());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms up to 300 times, about 30 s, then asserts, so a condition that never
        // holds fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** HARD_SOFT: once the encryption service is down, the cached keys give the same results locally. */
    @Test
    public void z_softFallbackWhenServiceDown() throws Exception {
        EncServiceConfig config = new EncServiceConfig();
        // a call without an address is refused and leaves the setup to the next one
        refused(() -> EncConfig.initEncConfig(config));
        config.setServiceIp("127.0.0.1");
        config.setServicePort(services.enc.getPort());
        // HARD_SOFT calls the service while it is up and is expected to fall back to cached keys
        // once the service is down.
        config.setEncCallModeEnum(EncCallModeEnum.HARD_SOFT);
        EncConfig.initEncConfig(config);
        byte[] data = "soft fallback".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = encrypt("softKey", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, data);
        byte[] hmac = EncService.buildInstance().noDigestInternalHmac(hmacDto(data, null, HmacAlgEnum.SGD_SM3)).getOutData();
        // Both results are made while the service is up, and the wait ends only when both keys are
        // in the local cache that the fallback reads.
        await(() -> KeyCacheUtil.getCache("softKey") != null && KeyCacheUtil.getCache("hmacKeySGD_SM3") != null);

        services.enc.stop();
        // Waits for the health check to notice the stopped service, so the calls below take the
        // local path.
        await(() -> !EncHealthCheck.getServiceStatus());
        assertArrayEquals(data, decrypt("softKey", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, cipher));
        // Matching the ciphertext the service produced shows that local encryption uses the same
        // default IV and padding.
        assertArrayEquals(cipher, encrypt("softKey", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, data));
        // A 16-byte zero IV and 32 zero bytes given by the caller must make the round trip.
        byte[] iv = new byte[16], blocks = new byte[32];
        assertArrayEquals("the caller's IV stays as given", blocks, decrypt("softKey", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, iv,
                encrypt("softKey", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, iv, blocks)));
        assertTrue(EncService.buildInstance().noDigestInternalVerifyHmac(hmacDto(data, hmac, HmacAlgEnum.SGD_SM3)));
        try {
            // A key that was never cached has no local copy; any RuntimeException is accepted
            // here.
            decrypt("notCached", SymmAlgEnum.SGD_SM4_CBC, PaddingEnum.PKCS7PADDING, null, cipher);
            fail("decrypted without a key");
        } catch (RuntimeException expected) {
        }
        // Random numbers have no local path, so the call is refused while the service is down.
        refused(() -> random(16));
    }
}
