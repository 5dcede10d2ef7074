/*
 * Stand-in for the remote services of the client SDK (com.quatetix.sdk): the token service (with
 * the IAM and CPCS token issuers), the encryption service "enc", the signature service "svs" and the
 * auth/OTP service "secauth". Each is a small HTTPS server on 127.0.0.1 that does the real work with
 * BouncyCastle. This file holds what they share (TLS, JSON envelope, issued tokens, accounts) and
 * the command that starts all four.
 */
package stub.sdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkStandIns {

    static final ObjectMapper JSON = new ObjectMapper();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String TRUST_PASSWORD = "changeit";

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Accounts: "ak.<ak>=<sk>", "user.<tenant@app>=<pwd>", "iam.<ak>=<sk>", "otp.<name>=<hex seed>". */
    final Properties accounts;
    /** Issued token → expiry (ms). Shared by all four servers. */
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    final KeyPair tlsKey;
    final X509Certificate tlsCert;
    public final TokenStandIn token;
    public final EncStandIn enc;
    public final SvsStandIn svs;
    public final OtpStandIn otp;

    /** Starts the four servers; a port of 0 takes a free one. */
    public SdkStandIns(Properties accounts, int tokenPort, int encPort, int svsPort, int otpPort) throws Exception {
        this.accounts = accounts;
        tlsKey = ecKeyPair("secp256r1");
        tlsCert = selfSigned("CN=127.0.0.1", tlsKey, "SHA256withECDSA", true);
        token = new TokenStandIn(this, tokenPort);
        enc = new EncStandIn(this, encPort);
        svs = new SvsStandIn(this, svsPort);
        otp = new OtpStandIn(this, otpPort);
    }

    /** Writes a PKCS#12 trust store (password "changeit") holding the servers' certificate. */
    public Path writeTrustStore(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("sdk-stand-in", tlsCert);
        try (OutputStream out = Files.newOutputStream(file)) {
            ks.store(out, TRUST_PASSWORD.toCharArray());
        }
        return file;
    }

    public void stop() {
        token.stop();
        enc.stop();
        svs.stop();
        otp.stop();
    }

    String issueToken(long seconds) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, System.currentTimeMillis() + seconds * 1000L);
        return t;
    }

    boolean validToken(String t) {
        Long expiry = t == null ? null : tokens.get(t);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    static KeyPair ecKeyPair(String curve) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        g.initialize(new java.security.spec.ECGenParameterSpec(curve), RANDOM);
        return g.generateKeyPair();
    }

    static X509Certificate selfSigned(String dn, KeyPair kp, String alg, boolean ipSan) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(dn),
                BigInteger.valueOf(now), new Date(now - 60_000L), new Date(now + 365L * 86_400_000L),
                new X500Name(dn), kp.getPublic());
        if (ipSan) {
            b.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        return new JcaX509CertificateConverter().setProvider("BC")
                .getCertificate(b.build(new JcaContentSignerBuilder(alg).setProvider("BC").build(kp.getPrivate())));
    }

    static byte[] b64(Object s) {
        if (s == null) {
            throw new StandInError("SYS_PARAM_0002", "missing parameter");
        }
        try {
            return Base64.getDecoder().decode(s.toString());
        } catch (IllegalArgumentException e) {
            throw new StandInError("SYS_PARAM_0002", "not base64: " + s);
        }
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    static String str(Map<String, Object> body, String key) {
        Object v = body.get(key);
        if (v == null || v.toString().isEmpty()) {
            throw new StandInError("SYS_PARAM_0002", key + " is required");
        }
        return v.toString();
    }

    static PublicKey publicKey(String b64) throws Exception {
        return java.security.KeyFactory.getInstance("EC", "BC")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(b64(b64)));
    }

    static PrivateKey privateKey(String b64) throws Exception {
        return java.security.KeyFactory.getInstance("EC", "BC")
                .generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(b64(b64)));
    }

    /** A refused request: code and message go into the reply envelope. */
    static class StandInError extends RuntimeException {
        final String code;

        StandInError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Map<String, Object> body, HttpExchange ex) throws Exception;
    }

    /** One HTTPS server; JSON in, the PrimaryResult envelope out. */
    abstract static class Server {
        final SdkStandIns all;
        final HttpsServer http;
        final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-stand-in");
            t.setDaemon(true);
            return t;
        });
        final String successCode;

        Server(SdkStandIns all, int port, String successCode) throws Exception {
            this.all = all;
            this.successCode = successCode;
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("tls", all.tlsKey.getPrivate(), new char[0], new Certificate[]{all.tlsCert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, new char[0]);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(ctx));
            http.setExecutor(pool);
            http.start();
        }

        public int getPort() {
            return http.getAddress().getPort();
        }

        public void stop() {
            http.stop(0);
            pool.shutdownNow();
        }

        /** A service endpoint: needs a valid token, answers in the envelope. */
        void route(String path, Handler h) {
            http.createContext(path, ex -> {
                Map<String, Object> reply = new LinkedHashMap<>();
                try {
                    String t = ex.getRequestHeaders().getFirst("X-SW-Authorization-Token");
                    if (t == null) {
                        t = ex.getRequestHeaders().getFirst("X-Cpcs-Token");
                    }
                    if (!all.validToken(t)) {
                        throw new StandInError("SYS_TOKEN_0003", "invalid token");
                    }
                    Object result = h.handle(body(ex), ex);
                    reply.put("code", successCode);
                    reply.put("message", "success");
                    reply.put("result", result);
                } catch (StandInError e) {
                    reply.put("code", e.code);
                    reply.put("message", e.getMessage());
                } catch (Exception e) {
                    reply.put("code", "SYS_ERROR_0005");
                    reply.put("message", e.toString());
                }
                reply.put("requestID", UUID.randomUUID().toString());
                send(ex, 200, JSON.writeValueAsBytes(reply));
            });
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> body(HttpExchange ex) throws Exception {
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = readAll(in);
                return b.length == 0 ? new LinkedHashMap<>() : JSON.readValue(b, Map.class);
            }
        }

        static void send(HttpExchange ex, int status, byte[] body) throws java.io.IOException {
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }

        static byte[] readAll(InputStream in) throws java.io.IOException {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The accounts "main" uses when no file is given. */
    public static Properties demoAccounts() {
        Properties p = new Properties();
        p.setProperty("ak.demoAk", "demoSk");
        p.setProperty("user.tenant@app", "demoPwd");
        p.setProperty("iam.iamAk", "iamSk");
        p.setProperty("otp.alice", "00112233445566778899aabbccddeeff");
        return p;
    }

    /**
     * {@code SdkStandIns tokenPort encPort svsPort otpPort trustStoreFile [accounts.properties]} starts
     * the four servers and writes the trust store; {@code SdkStandIns otp <hex seed> [challenge]}
     * prints the current dynamic password of a seed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && "otp".equals(args[0])) {
            System.out.println(OtpStandIn.otp(args[1], System.currentTimeMillis(), args.length > 2 ? args[2] : null));
            return;
        }
        if (args.length < 5) {
            System.out.println("usage: SdkStandIns tokenPort encPort svsPort otpPort trustStoreFile [accounts.properties]");
            System.out.println("       SdkStandIns otp <hex seed> [challenge]");
            return;
        }
        Properties accounts = demoAccounts();
        if (args.length > 5) {
            accounts = new Properties();
            try (InputStream in = new FileInputStream(args[5])) {
                accounts.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        SdkStandIns s = new SdkStandIns(accounts, Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        Path trust = s.writeTrustStore(Paths.get(args[4]));
        System.out.println("token " + s.token.getPort() + ", enc " + s.enc.getPort() + ", svs " + s.svs.getPort()
                + ", secauth " + s.otp.getPort() + " on 127.0.0.1; trust store " + trust.toAbsolutePath()
                + " (PKCS12, password " + TRUST_PASSWORD + ")");
        Thread.currentThread().join();
    }
}
