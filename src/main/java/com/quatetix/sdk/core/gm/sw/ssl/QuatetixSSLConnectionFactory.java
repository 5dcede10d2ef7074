/*
 * Builds an Apache HttpClient HTTPS socket factory from GmSslProperties. The dispatcher sends
 * every type except RSA to the GM builder. That builder registers the Swxa providers and, when
 * configured, loads a client key store and a trust store from file. It then creates an SSLContext
 * for the configured protocol through the provider named by PROVIDER and wraps it in the factory.
 */
package com.quatetix.sdk.core.gm.sw.ssl;

import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.quatetix.tlcp.jsse.provider.SwxaJsseProvider;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Objects;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;

/**
 * 创建国密SSL连接工厂
 */
public class QuatetixSSLConnectionFactory {

    /**
     * Looked up by name in the KeyManagerFactory, TrustManagerFactory and SSLContext calls, so the
     * JSSE provider must be registered with Security before them; the GM builder registers it
     * first.
     */
    private static final String PROVIDER = "SwxaJSSE";

    private static final String ALGRITHM = "SwxaX509";

    private static String ProtocalVersion = "TLCPv1.1";




    public static SSLConnectionSocketFactory createSSLConnSocketFactory(GmSslProperties gmSslProperties){
        // A null sslType also fails this check and takes the GM path.
        if (!EnumSSLType.RSA.equals(gmSslProperties.getSslType())){
            return createGMSSLConnSocketFactory(gmSslProperties);
        }
        return createRsaSSLConnSocketFactory(gmSslProperties);
    }

    /**
     * X.509 SSL创建（尚未实现，始终返回null）
     * @return SSLConnectionSocketFactory
     */
    public static SSLConnectionSocketFactory createRsaSSLConnSocketFactory(GmSslProperties gmSslProperties){
        SSLConnectionSocketFactory sslsf = null;
        return sslsf;
    }

    /**
     * SW GM SSL创建
     * @return SSLConnectionSocketFactory
     */
    public static SSLConnectionSocketFactory createGMSSLConnSocketFactory(GmSslProperties gmSslProperties){
        SSLConnectionSocketFactory sslsf = null;
        try {
            // 使用国密算法的provider
            SwxaProvider swxaProvider = new SwxaProvider(null,null);
            // Security.addProvider returns -1 and changes nothing when a provider of the same name
            // is already installed, so repeated calls do not stack providers.
            Security.addProvider(swxaProvider);
            System.setProperty("QUATETIX.SSL", "TRUE");
            SwxaJsseProvider swxaJsseProvider = new SwxaJsseProvider();
            Security.addProvider(swxaJsseProvider);

            // 密钥管理者
            KeyManagerFactory clientMgrFact = null;
            // The key manager is built only when type, path and password are all set. Otherwise
            // null key managers reach sslContext.init, and the installed providers supply their
            // defaults.
            if (Objects.nonNull(gmSslProperties.getKeyStoreType()) && Objects.nonNull(gmSslProperties.getKeyStore()) && Objects.nonNull(gmSslProperties.getKeyStorePassword())){
                KeyStore clientKeyStore = KeyStore.getInstance(gmSslProperties.getKeyStoreType(), new SwxaProvider());
                String keyStoreUrl = gmSslProperties.getKeyStore();
                try (FileInputStream inStream = new FileInputStream(keyStoreUrl)) {
                    // The same password opens the key store and, below, unlocks the private keys.
                    clientKeyStore.load(inStream,gmSslProperties.getKeyStorePassword().toCharArray());
                }
                clientMgrFact = KeyManagerFactory.getInstance(ALGRITHM, PROVIDER);
                clientMgrFact.init(clientKeyStore, gmSslProperties.getKeyStorePassword().toCharArray());
            }

            // 信任证书管理者
            TrustManagerFactory trustMgrFact = null;
            // Same all-or-nothing rule as the key store: if any trust store field is missing, null
            // trust managers are passed on.
            if (Objects.nonNull(gmSslProperties.getTrustStoreType()) && Objects.nonNull(gmSslProperties.getTrustStore()) && Objects.nonNull(gmSslProperties.getTrustStorePassword())){
                KeyStore clientTrustKeyStore = KeyStore.getInstance(gmSslProperties.getTrustStoreType(), new SwxaProvider());
                String trustKeyStoreUrl = gmSslProperties.getTrustStore();
                try (FileInputStream trustInStream = new FileInputStream(trustKeyStoreUrl)) {
                    clientTrustKeyStore.load(trustInStream, gmSslProperties.getTrustStorePassword().toCharArray());
                }
                trustMgrFact = TrustManagerFactory.getInstance("PKIX", PROVIDER);
                trustMgrFact.init(clientTrustKeyStore);
            }

            // 配置协议
            SSLContext sslContext = SSLContext.getInstance(gmSslProperties.getProtocol(), PROVIDER);
            // 初始化客户端上下文
            sslContext.init(clientMgrFact==null?null:clientMgrFact.getKeyManagers(),
                    trustMgrFact == null?null:trustMgrFact.getTrustManagers(), null);

            // 设置server端session有效期
            sslContext.getServerSessionContext().setSessionTimeout(10000);
            // 设置client端session有效期
            sslContext.getClientSessionContext().setSessionTimeout(10000);
            // The session timeouts set just above are in seconds, so sessions last 10000 s on both
            // client and server sides. The wrapping factory applies HttpClient's default hostname
            // check.
            sslsf = new SSLConnectionSocketFactory(sslContext);

        } catch (Exception e) {
            // Missing files, wrong passwords and unknown algorithms all surface as an unchecked
            // exception, so this path never returns null.
            throw new RuntimeException(e);
        }
        return sslsf;
    }
}
