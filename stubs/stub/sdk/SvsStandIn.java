/*
 * Stand-in for the SDK's signature service "svs": SM2 (SM3withSM2) sign and verify with a
 * container's key or with keys in the request, verify by certificate, the container's certificate,
 * random, and PKCS#7/CMS SignedData encode/decode. A container (SM2 key pair and a self-signed
 * certificate, CN = its name) is made on its first use. Data fields are base64. See SdkStandIns.
 */
package stub.sdk;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.sdk.SdkStandIns.b64;
import static stub.sdk.SdkStandIns.str;

public class SvsStandIn extends SdkStandIns.Server {

    /** container name → {KeyPair, X509Certificate}. */
    final Map<String, Object[]> containers = new ConcurrentHashMap<>();

    SvsStandIn(SdkStandIns all, int port) throws Exception {
        super(all, port, "200");
        String p = "/svs/api/v6";
        route(p + "/internal/sm2/eccSign", (b, ex) -> one("signature", b64(sign(keys(b).getPrivate(), b))));
        route(p + "/internal/sm2/eccVerifySign", (b, ex) -> verified(verify(keys(b).getPublic(), b, "signedData")));
        route(p + "/external/sm2/eccSign", (b, ex) -> one("signature", b64(sign(SdkStandIns.privateKey(str(b, "privateKey")), b))));
        route(p + "/external/sm2/eccVerifySign", (b, ex) -> verified(verify(SdkStandIns.publicKey(str(b, "publicKey")), b, "signedData")));
        route(p + "/external/sm2/eccVerifySignByCert", (b, ex) -> verified(verify(cert(str(b, "cert")).getPublicKey(), b, "signData")));
        route(p + "/common/obtain/kms/cert", (b, ex) -> certData(b));
        route(p + "/common/generate/random", (b, ex) -> one("outData", b64(EncStandIn.random(EncStandIn.length(b.get("length"), 1, 65536)))));
        route(p + "/internal/sm2/sm2EncodeSignedData", (b, ex) -> one("signedData", b64(encodeSigned(b))));
        route(p + "/internal/sm2/sm2DecodeSignedData", (b, ex) -> verified(decodeSigned(b)));
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    static Map<String, Object> verified(boolean ok) {
        return one("verifyResult", ok);
    }

    Object[] container(Map<String, Object> b) {
        String name = str(b, "containerName");
        Object usage = b.get("keyUsage");
        if (usage != null && !"SIGN".equals(usage)) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "only SIGN keys are kept, not " + usage);
        }
        return containers.computeIfAbsent(name, n -> {
            try {
                KeyPair kp = SdkStandIns.ecKeyPair("sm2p256v1");
                return new Object[]{kp, SdkStandIns.selfSigned("CN=" + n + ",O=SDK stand-in", kp, "SM3withSM2", false)};
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    KeyPair keys(Map<String, Object> b) {
        return (KeyPair) container(b)[0];
    }

    static void checkHash(Map<String, Object> b, String field) {
        Object h = b.get(field);
        if (h != null && !"SM3".equals(h)) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "unsupported hash " + h);
        }
    }

    /** DER SEQUENCE{r, s} of SM3withSM2 (default user id) over base64 inData. */
    static byte[] sign(PrivateKey key, Map<String, Object> b) throws Exception {
        checkHash(b, "hashAlgorithm");
        Signature s = Signature.getInstance("SM3withSM2", "BC");
        s.initSign(key, SdkStandIns.RANDOM);
        s.update(b64(b.get("inData")));
        return s.sign();
    }

    static boolean verify(PublicKey key, Map<String, Object> b, String sigField) throws Exception {
        checkHash(b, b.containsKey("hashAlg") ? "hashAlg" : "hashAlgorithm");
        Signature s = Signature.getInstance("SM3withSM2", "BC");
        s.initVerify(key);
        s.update(b64(b.get("inData")));
        try {
            return s.verify(b64(b.get(sigField)));
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    static X509Certificate cert(String b64) throws Exception {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new ByteArrayInputStream(b64(b64)));
        } catch (java.security.cert.CertificateException e) {
            throw new SdkStandIns.StandInError("SVS_CERT_0006", "not a certificate");
        }
    }

    /** The container's certificate and public key; its private key stays here. */
    Map<String, Object> certData(Map<String, Object> b) throws Exception {
        Object format = b.get("formatType");
        if (format != null && !"X509".equals(format)) {
            throw new SdkStandIns.StandInError("SYS_PARAM_0002", "unsupported formatType " + format);
        }
        Object[] c = container(b);
        Map<String, Object> m = one("keyAlg", "SM2");
        m.put("publicKey", b64(((KeyPair) c[0]).getPublic().getEncoded()));
        m.put("cert", b64(((X509Certificate) c[1]).getEncoded()));
        return m;
    }

    /** SignedData by the container's key over base64 data; without the content when attach is DETACHED. */
    byte[] encodeSigned(Map<String, Object> b) throws Exception {
        checkHash(b, "hashAlgorithm");
        Object[] c = container(b);
        X509Certificate cert = (X509Certificate) c[1];
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(((KeyPair) c[0]).getPrivate()), cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        boolean attached = !"DETACHED".equals(b.get("attach"));
        return gen.generate(new CMSProcessableByteArray(b64(b.get("data"))), attached).getEncoded();
    }

    /** Verifies every signer of the SignedData with the certificate it carries. */
    static boolean decodeSigned(Map<String, Object> b) throws Exception {
        CMSSignedData sd;
        try {
            byte[] p7 = b64(b.get("p7SignedData"));
            sd = b.get("data") == null ? new CMSSignedData(p7) : new CMSSignedData(new CMSProcessableByteArray(b64(b.get("data"))), p7);
        } catch (org.bouncycastle.cms.CMSException | IllegalArgumentException e) {
            throw new SdkStandIns.StandInError("SVS_P7_0007", "not a SignedData");
        }
        if (sd.getSignedContent() == null || sd.getSignerInfos().size() == 0) {
            return false;
        }
        for (SignerInformation si : sd.getSignerInfos().getSigners()) {
            @SuppressWarnings("unchecked")
            java.util.Collection<X509CertificateHolder> certs = sd.getCertificates().getMatches(si.getSID());
            try {
                if (certs.isEmpty() || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certs.iterator().next()))) {
                    return false;
                }
            } catch (org.bouncycastle.cms.CMSException e) {
                return false;
            }
        }
        return true;
    }
}
