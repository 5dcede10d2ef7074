/*
 * Builds an Apache HttpClient socket factory for TLCP (dual-certificate) connections through the
 * SwxaJSSE provider. initSSLSocket registers the provider if needed and checks the certificate
 * config. It then fills a PKCS12 key store, either from one PFX file or from PEM sign and enc
 * pairs via addPem, and a trust store holding only the CA certificate. Both stores feed SwxaJSSE
 * key and trust manager factories and a TLCPv1.1 SSLContext. Every file is read relative to the
 * configured certificate path.
 */
package com.quatetix.sdk.core.gm.gays.http;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.gays.util.FileUtil;
import com.quatetix.tlcp.jsse.provider.SwxaJsseProvider;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;

/**
 * 公安双证书(TLCP) https 客户端socket
 */
public class GaysHttpClient {

    /**
     * This provider name is used both for the registration check and for every factory lookup
     * below, so it must match the name that SwxaJsseProvider registers under.
     */
    private static final String PROVIDER = "SwxaJSSE";

    private GaysHttpClient() {
    }

    /**
     * Client keys: the PFX "pfx.both" (password "pfx.pwd") when format is PFX, else the PEM sign and
     * enc certificates and keys; trust: the CA certificate. All files lie in "certificate.path".
     */
    public static SSLConnectionSocketFactory initSSLSocket(TlcpConfig tlcpConfig) throws Exception {
        // Registers the provider only if it is absent, so repeated calls do not try to install it
        // again in the JVM.
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new SwxaJsseProvider());
        }
        TlcpConfig.CertConfig cert = tlcpConfig.getCertConfig();
        // Only the path and the CA name are checked here; a missing PFX or PEM name surfaces
        // later, as a file or parse error.
        if (cert == null || StringUtils.isBlank(cert.getPath()) || StringUtils.isBlank(cert.getCaCerName())) {
            throw new SDKException("TLCP证书配置不能为空");
        }
        // A null password becomes an empty one. The same characters protect the PFX, the PEM key
        // entries and the key manager.
        char[] password = cert.getPfxPassword() == null ? new char[0] : cert.getPfxPassword().toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if ("PFX".equalsIgnoreCase(cert.getFormat())) {
            // Reads the PFX straight from the file system with Paths.get(path, name), not through
            // FileUtil as the PEM files are.
            keyStore.load(new ByteArrayInputStream(Files.readAllBytes(Paths.get(cert.getPath(), cert.getPfxName()))), password);
        } else {
            // Starts an empty PKCS12 store. addPem skips a pair whose certificate or key name is
            // blank, so the store may end up holding zero, one or two entries.
            keyStore.load(null, password);
            addPem(keyStore, "sign", cert.getPath(), cert.getSignCerName(), cert.getSignKeyName(), password);
            addPem(keyStore, "enc", cert.getPath(), cert.getEncCerName(), cert.getEncKeyName(), password);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        // A load with null arguments only initializes an empty store; the CA under alias "ca" is
        // its only trust anchor.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", readCert(FileUtil.readServerFile(cert.getPath(), cert.getCaCerName())));

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SwxaX509", PROVIDER);
        kmf.init(keyStore, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", PROVIDER);
        tmf.init(trustStore);
        SSLContext sslContext = SSLContext.getInstance("TLCPv1.1", PROVIDER);
        // A null SecureRandom makes the context use its default source of randomness.
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return new SSLConnectionSocketFactory(sslContext);
    }

    private static void addPem(KeyStore keyStore, String alias, String path, String certName, String keyName,
                               char[] password) throws Exception {
        if (StringUtils.isBlank(certName) || StringUtils.isBlank(keyName)) {
            return;
        }
        Certificate certificate = readCert(FileUtil.readServerFile(path, certName));
        Object pem;
        // The PEM key file holds one object: PEMKeyPair for a traditional key block,
        // PrivateKeyInfo for PKCS#8. Any other object fails the cast below.
        try (PEMParser parser = new PEMParser(new StringReader(FileUtil.readServerFile(path, keyName)))) {
            pem = parser.readObject();
        }
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        PrivateKey key = pem instanceof PEMKeyPair ? converter.getKeyPair((PEMKeyPair) pem).getPrivate()
                : converter.getPrivateKey((PrivateKeyInfo) pem);
        // The chain holds only the leaf certificate, stored under the alias "sign" or "enc" with
        // the shared password.
        keyStore.setKeyEntry(alias, key, password, new Certificate[]{certificate});
    }

    private static Certificate readCert(String pem) throws Exception {
        // The PEM text is encoded as UTF-8 bytes for the standard X.509 factory of the default
        // provider, not SwxaJSSE.
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
    }
}
