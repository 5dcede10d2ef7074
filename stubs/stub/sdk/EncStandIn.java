/*
 * Stand-in for the SDK's encryption service "enc": symmetric encrypt/decrypt (SM4, AES, 3DES in
 * ECB/CBC/CFB/OFB) with named keys and the chaining IV, batch, HMAC, random, key generation, SM2
 * keys and encryption, and the key escrow (LMK-wrapped key, SM2 envelope) that the SDK's soft mode
 * uses. A key name is made on its first use, with the type of that use, and keeps it. See SdkStandIns.
 */
package stub.sdk;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stub.sdk.SdkStandIns.b64;
import static stub.sdk.SdkStandIns.str;

public class EncStandIn extends SdkStandIns.Server {

    /** name → key type ("SM4", "AES", "3DES", "HMAC_SM3", ...) and key bytes. */
    final Map<String, Object[]> keys = new ConcurrentHashMap<>();
    /** Master key that wraps keys handed out by obtain/kms/key. */
    final byte[] lmk = random(16);

    EncStandIn(SdkStandIns all, int port) throws Exception {
        super(all, port, "200");
        String p = "/pki/api/v6";
        route(p + "/encrypt/internal/symmetric/batch", (b, ex) -> batch(b, true));
        route(p + "/decrypt/internal/symmetric/batch", (b, ex) -> batch(b, false));
        route(p + "/encrypt/internal/symmetric", (b, ex) -> single(b, true));
        route(p + "/decrypt/internal/symmetric", (b, ex) -> single(b, false));
        route(p + "/hmac/internal/symmetric", (b, ex) -> out(hmac(b)));
        route(p + "/common/generate/random", (b, ex) -> out(random(length(b.get("length"), 1, 65536))));
        route(p + "/generate/symmetric", (b, ex) -> out(b64(random(length(b.get("keyBits"), 64, 512) / 8))));
        route(p + "/common/obtain/kms/key", (b, ex) -> out(b64(ecb(true, lmk, key(str(b, "keyName"), str(b, "keyType"), false)))));
        route(p + "/generate/sm2", (b, ex) -> sm2Key());
        route(p + "/encrypt/external/sm2", (b, ex) -> out(b64(sm2(Cipher.ENCRYPT_MODE, b, "publicKey", b64(b.get("inData"))))));
        route(p + "/common/transEncToKEK", (b, ex) -> envelope(b));
        route(p + "/decrypt/external/symmetric", (b, ex) -> externalDecrypt(b));
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        SdkStandIns.RANDOM.nextBytes(b);
        return b;
    }

    static int length(Object v, int min, int max) {
        int n = v == null ? -1 : Integer.parseInt(v.toString());
        if (n < min || n > max) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "length out of range: " + v);
        }
        return n;
    }

    static Map<String, Object> out(Object outData) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("outData", outData instanceof byte[] ? b64((byte[]) outData) : outData);
        return m;
    }

    /** The key of a name; made on first use when create is set, refused when the type differs. */
    byte[] key(String name, String type, boolean create) {
        Object[] k = create ? keys.computeIfAbsent(name, n -> new Object[]{type, random(keyLength(type))}) : keys.get(name);
        if (k == null) {
            throw new SdkStandIns.StandInError("KMS_KEY_0004", "no key named " + name);
        }
        if (!k[0].equals(type)) {
            throw new SdkStandIns.StandInError("KMS_KEY_0005", "key " + name + " is a " + k[0] + " key, not " + type);
        }
        return (byte[]) k[1];
    }

    static int keyLength(String type) {
        return "3DES".equals(type) ? 24 : type.startsWith("HMAC_") ? 32 : 16;
    }

    /** "SGD_SM4_CBC" → {"SM4", "CBC"}. */
    static String[] alg(String algType) {
        String[] a = algType == null ? new String[0] : algType.split("_");
        if (a.length != 3 || !a[0].equals("SGD") || !a[1].matches("SM4|AES|3DES") || !a[2].matches("ECB|CBC|CFB|OFB")) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "unsupported algType " + algType);
        }
        return new String[]{a[1], a[2]};
    }

    static byte[] crypt(boolean enc, String type, String mode, String padding, byte[] key, byte[] iv, byte[] in) throws Exception {
        String jceAlg = "3DES".equals(type) ? "DESede" : type;
        String pad = "NOPADDING".equals(padding) ? "NoPadding" : "PKCS7Padding";
        Cipher c = Cipher.getInstance(jceAlg + "/" + mode + "/" + pad, "BC");
        int m = enc ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if ("ECB".equals(mode)) {
            c.init(m, new SecretKeySpec(key, jceAlg));
        } else {
            c.init(m, new SecretKeySpec(key, jceAlg), new IvParameterSpec(iv));
        }
        return c.doFinal(in);
    }

    static byte[] ecb(boolean enc, byte[] key, byte[] in) throws Exception {
        return crypt(enc, "SM4", "ECB", "PKCS7PADDING", key, null, in);
    }

    /** The IV that continues the stream: CBC/CFB the last cipher block, OFB the last key stream block. */
    static byte[] nextIv(boolean enc, String mode, byte[] iv, byte[] in, byte[] out) {
        int n = iv == null ? 0 : iv.length;
        if (n == 0 || in.length < n || "ECB".equals(mode)) {
            return iv;
        }
        byte[] next = new byte[n];
        for (int i = 0; i < n; i++) {
            byte c = enc ? out[out.length - n + i] : in[in.length - n + i];
            next[i] = "OFB".equals(mode) ? (byte) (in[in.length - n + i] ^ out[out.length - n + i]) : c;
        }
        return next;
    }

    Map<String, Object> single(Map<String, Object> b, boolean enc) throws Exception {
        String[] a = alg(str(b, "algType"));
        byte[] key = key(str(b, "keyName"), a[0], enc);
        byte[] iv = "ECB".equals(a[1]) ? null : b64(b.get("iv"));
        byte[] in = b64(b.get("inData"));
        byte[] out = crypt(enc, a[0], a[1], (String) b.get("paddingType"), key, iv, in);
        Map<String, Object> m = out(out);
        byte[] next = nextIv(enc, a[1], iv, in, out);
        if (next != null) {
            m.put("iv", b64(next));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> batch(Map<String, Object> b, boolean enc) throws Exception {
        String[] a = alg(str(b, "algType"));
        byte[] key = key(str(b, "keyName"), a[0], enc);
        byte[] iv = "ECB".equals(a[1]) ? null : b64(b.get("iv"));
        Object map = b.get("inDataMap");
        if (!(map instanceof Map) || ((Map<?, ?>) map).isEmpty()) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "inDataMap is required");
        }
        Map<String, Object> outMap = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) map).entrySet()) {
            outMap.put(e.getKey(), b64(crypt(enc, a[0], a[1], (String) b.get("paddingType"), key, iv, b64(e.getValue()))));
        }
        return out(outMap);
    }

    /** HMAC with the named key; algType SGD_SM3 / SGD_SHA1 ... SGD_SHA512. */
    byte[] hmac(Map<String, Object> b) throws Exception {
        String algType = str(b, "algType");
        if (!algType.matches("SGD_(SM3|SHA1|SHA224|SHA256|SHA384|SHA512)")) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "unsupported algType " + algType);
        }
        String alg = algType.substring(4);
        Mac mac = Mac.getInstance("HMAC" + alg, "BC");
        mac.init(new SecretKeySpec(key(str(b, "keyName"), "HMAC_" + alg, true), "HMAC" + alg));
        return mac.doFinal(b64(b.get("inData")));
    }

    static Map<String, Object> sm2Key() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
        g.initialize(new ECGenParameterSpec("sm2p256v1"), SdkStandIns.RANDOM);
        KeyPair kp = g.generateKeyPair();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("publicKey", b64(kp.getPublic().getEncoded()));
        m.put("privateKey", b64(kp.getPrivate().getEncoded()));
        return m;
    }

    static byte[] sm2(int mode, Map<String, Object> b, String keyField, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("SM2", "BC");
        String k = str(b, keyField);
        c.init(mode, mode == Cipher.ENCRYPT_MODE ? SdkStandIns.publicKey(k) : SdkStandIns.privateKey(k), SdkStandIns.RANDOM);
        return c.doFinal(in);
    }

    /** Opens the envelope (SM2) to get the protect key and returns the escrowed key under it (SM4-ECB). */
    Map<String, Object> envelope(Map<String, Object> b) throws Exception {
        byte[] protectKey = sm2(Cipher.DECRYPT_MODE, b, "privateKey", b64(b.get("envelope")));
        byte[] key = ecb(false, lmk, b64(b.get("cipherKey")));
        Map<String, Object> m = out(b64(ecb(true, protectKey, key)));
        m.put("mode", 1);
        return m;
    }

    /** Decrypts inData with the key in the request (isEnc false). */
    Map<String, Object> externalDecrypt(Map<String, Object> b) throws Exception {
        String[] a = alg(str(b, "algType"));
        if (!"false".equals(String.valueOf(b.get("isEnc")))) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "only isEnc=false is served");
        }
        byte[] iv = "ECB".equals(a[1]) ? null : b64(b.get("iv"));
        byte[] in = b64(b.get("inData"));
        byte[] out = crypt(false, a[0], a[1], (String) b.get("paddingType"), b64(b.get("keyValue")), iv, in);
        Map<String, Object> m = out(out);
        m.put("iv", iv == null ? null : b64(nextIv(false, a[1], iv, in, out)));
        return m;
    }
}
