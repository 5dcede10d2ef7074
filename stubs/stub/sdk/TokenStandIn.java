/*
 * Stand-in for the SDK's token service (AK/SK with the HMAC-SM3 signature, username/password,
 * certificate AK/SK with an SM3withSM2 signature) and for the two CPCS issuers (IAM token with
 * project id, then the CPCS tenant token). See SdkStandIns.
 */
package stub.sdk;

import com.sun.net.httpserver.HttpExchange;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenStandIn extends SdkStandIns.Server {

    /** Seconds a token of the token service lives; the CPCS token says its own. */
    static final long TOKEN_SECONDS = 1800;
    static final long CPCS_SECONDS = 600;
    static final long MAX_SKEW_MS = 300_000;

    /** ak → the certificate it first signed with (type 3). */
    final Map<String, String> boundCerts = new ConcurrentHashMap<>();

    TokenStandIn(SdkStandIns all, int port) throws Exception {
        super(all, port, "200");
        raw("/ccsp/auth/hwaksk/v1/token", this::akskToken);
        raw("/ccsp/auth/app/v1/token", this::userToken);
        raw("/ccsp/auth/hwaksk/v1/certToken", this::certToken);
        raw("/v3.0/OS-AUTH/accesskey/tokens", this::iamToken);
        // "/v1/{project_id}/cpcs/tenant/token", and "/v1/cpcs/tenant/token" without a project id
        raw("/v1/", this::cpcsToken);
    }

    interface RawHandler {
        void handle(Map<String, Object> body, HttpExchange ex) throws Exception;
    }

    void raw(String path, RawHandler h) {
        http.createContext(path, ex -> {
            try {
                h.handle(body(ex), ex);
            } catch (Exception e) {
                send(ex, 500, ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Header "Algorithm=..;Access=..;Timestamp=..;Signature=..", split into its fields. */
    static Map<String, String> signatureHeader(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String h = ex.getRequestHeaders().getFirst("X-SW-Signature");
        if (h != null) {
            for (String part : h.split(";")) {
                int i = part.indexOf('=');
                if (i > 0) {
                    m.put(part.substring(0, i), part.substring(i + 1));
                }
            }
        }
        return m;
    }

    /** The sk of a fresh, well-formed signature header, or null. */
    String skOf(Map<String, String> sig, String algorithm) {
        String ak = sig.get("Access");
        String ts = sig.get("Timestamp");
        if (!algorithm.equals(sig.get("Algorithm")) || ak == null || ts == null || sig.get("Signature") == null) {
            return null;
        }
        try {
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > MAX_SKEW_MS) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return all.accounts.getProperty("ak." + ak);
    }

    void akskReply(HttpExchange ex, boolean ok) throws Exception {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", ok ? "200" : "SYS_AUTH_0001");
        r.put("requestID", java.util.UUID.randomUUID().toString());
        r.put("message", ok ? "success" : "authentication failed");
        if (ok) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("accessToken", all.issueToken(TOKEN_SECONDS));
            r.put("result", result);
        }
        send(ex, 200, SdkStandIns.JSON.writeValueAsBytes(r));
    }

    /** Signature = hex HMAC-SM3(key = SM3("ak;sk;ts"), "HMAC-SM3;POST;/ccsp/auth/hwaksk/v1/token;ts"). */
    void akskToken(Map<String, Object> body, HttpExchange ex) throws Exception {
        Map<String, String> sig = signatureHeader(ex);
        String sk = skOf(sig, "HMAC-SM3");
        boolean ok = false;
        if (sk != null) {
            String ts = sig.get("Timestamp");
            SM3Digest sm3 = new SM3Digest();
            byte[] in = (sig.get("Access") + ";" + sk + ";" + ts).getBytes(StandardCharsets.UTF_8);
            byte[] key = new byte[32];
            sm3.update(in, 0, in.length);
            sm3.doFinal(key, 0);
            HMac mac = new HMac(new SM3Digest());
            mac.init(new KeyParameter(key));
            byte[] msg = ("HMAC-SM3;POST;/ccsp/auth/hwaksk/v1/token;" + ts).getBytes(StandardCharsets.UTF_8);
            mac.update(msg, 0, msg.length);
            byte[] out = new byte[32];
            mac.doFinal(out, 0);
            ok = MessageDigest.isEqual(Hex.toHexString(out).getBytes(StandardCharsets.US_ASCII),
                    sig.get("Signature").getBytes(StandardCharsets.US_ASCII));
        }
        akskReply(ex, ok);
    }

    /** Body {"username":"tenant@app","password":".."}. */
    void userToken(Map<String, Object> body, HttpExchange ex) throws Exception {
        Object user = body.get("username");
        String pwd = user == null ? null : all.accounts.getProperty("user." + user);
        boolean ok = pwd != null && pwd.equals(body.get("password"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", ok);
        r.put("code", ok ? "200" : "SYS_AUTH_0002");
        r.put("message", ok ? "success" : "wrong user name or password");
        if (ok) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("accessToken", all.issueToken(TOKEN_SECONDS));
            r.put("data", data);
        }
        send(ex, 200, SdkStandIns.JSON.writeValueAsBytes(r));
    }

    /** Signature = b64 SM3withSM2 over "ak;sk;ts" by the key of body.pubCert, which stays bound to ak. */
    void certToken(Map<String, Object> body, HttpExchange ex) throws Exception {
        Map<String, String> sig = signatureHeader(ex);
        String sk = skOf(sig, "SM3WithSM2");
        boolean ok = false;
        Object pem = body.get("pubCert");
        if (sk != null && pem != null) {
            String ak = sig.get("Access");
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new ByteArrayInputStream(SdkStandIns.b64(pem)));
            Signature s = Signature.getInstance("SM3withSM2", "BC");
            s.initVerify(cert.getPublicKey());
            s.update((ak + ";" + sk + ";" + sig.get("Timestamp")).getBytes(StandardCharsets.UTF_8));
            ok = s.verify(SdkStandIns.b64(sig.get("Signature")))
                    && boundCerts.computeIfAbsent(ak, k -> pem.toString()).equals(pem.toString());
        }
        akskReply(ex, ok);
    }

    /** Body {"ak","sk","tenantName"} of an IAM user; token in X-Subject-Token, body {projectId, expireTime}. */
    void iamToken(Map<String, Object> body, HttpExchange ex) throws Exception {
        String sk = all.accounts.getProperty("iam." + body.get("ak"));
        if (sk == null || !sk.equals(body.get("sk")) || body.get("tenantName") == null) {
            send(ex, 401, "{\"error\":\"iam authentication failed\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("projectId", "p" + Hex.toHexString(body.get("tenantName").toString().getBytes(StandardCharsets.UTF_8)));
        r.put("expireTime", TOKEN_SECONDS);
        ex.getResponseHeaders().set("X-Subject-Token", all.issueToken(TOKEN_SECONDS));
        send(ex, 200, SdkStandIns.JSON.writeValueAsBytes(r));
    }

    /** X-Auth-Token = an IAM token, body {"ak","sk"} of the tenant; token in X-Cpcs-Token, body {expireTime}. */
    void cpcsToken(Map<String, Object> body, HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String sk = all.accounts.getProperty("ak." + body.get("ak"));
        if (!path.endsWith("/cpcs/tenant/token") || !all.validToken(ex.getRequestHeaders().getFirst("X-Auth-Token"))
                || sk == null || !sk.equals(body.get("sk"))) {
            send(ex, 401, "{\"error\":\"cpcs authentication failed\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("X-Cpcs-Token", all.issueToken(CPCS_SECONDS));
        send(ex, 200, ("{\"expireTime\":" + CPCS_SECONDS + "}").getBytes(StandardCharsets.UTF_8));
    }
}
