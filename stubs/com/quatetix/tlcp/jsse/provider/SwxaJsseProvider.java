/*
 * Stand-in for the vendor's GM TLS (TLCP) JSSE provider "SwxaJSSE", which cannot be had here.
 * It serves the names the SDK asks for (KeyManagerFactory SwxaX509, TrustManagerFactory PKIX,
 * SSLContext TLCPv1.1/TLCP/GMSSL) with the JDK's own TLS; it speaks no TLCP.
 */
package com.quatetix.tlcp.jsse.provider;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

public class SwxaJsseProvider extends Provider {

    public SwxaJsseProvider() {
        super("SwxaJSSE", 1.0, "SwxaJSSE stand-in on the JDK TLS");
        put("KeyManagerFactory.SwxaX509", Kmf.class.getName());
        put("TrustManagerFactory.PKIX", Tmf.class.getName());
        put("SSLContext.TLCPv1.1", Ctx.class.getName());
        put("Alg.Alias.SSLContext.TLCP", "TLCPv1.1");
        put("Alg.Alias.SSLContext.GMSSL", "TLCPv1.1");
    }

    public static class Kmf extends KeyManagerFactorySpi {
        private final KeyManagerFactory jdk;

        public Kmf() throws GeneralSecurityException {
            jdk = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        }

        protected void engineInit(KeyStore ks, char[] password)
                throws java.security.KeyStoreException, NoSuchAlgorithmException, java.security.UnrecoverableKeyException {
            jdk.init(ks, password);
        }

        protected void engineInit(ManagerFactoryParameters spec) throws java.security.InvalidAlgorithmParameterException {
            jdk.init(spec);
        }

        protected KeyManager[] engineGetKeyManagers() {
            return jdk.getKeyManagers();
        }
    }

    public static class Tmf extends TrustManagerFactorySpi {
        private final TrustManagerFactory jdk;

        public Tmf() throws GeneralSecurityException {
            jdk = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        }

        protected void engineInit(KeyStore ks) throws java.security.KeyStoreException {
            jdk.init(ks);
        }

        protected void engineInit(ManagerFactoryParameters spec) throws java.security.InvalidAlgorithmParameterException {
            jdk.init(spec);
        }

        protected TrustManager[] engineGetTrustManagers() {
            return jdk.getTrustManagers();
        }
    }

    public static class Ctx extends SSLContextSpi {
        private final SSLContext jdk;

        public Ctx() throws GeneralSecurityException {
            // Every name this provider serves, TLCP and GMSSL included, comes out as this JDK TLS
            // context, so sockets and engines made through it negotiate ordinary TLS versions and
            // cipher suites, not the TLCP handshake that a TLCP provider runs.
            jdk = SSLContext.getInstance("TLS", "SunJSSE");
        }

        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
            jdk.init(km, tm, sr);
        }

        protected SSLSocketFactory engineGetSocketFactory() {
            return jdk.getSocketFactory();
        }

        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return jdk.getServerSocketFactory();
        }

        protected SSLEngine engineCreateSSLEngine() {
            return jdk.createSSLEngine();
        }

        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return jdk.createSSLEngine(host, port);
        }

        protected SSLSessionContext engineGetServerSessionContext() {
            return jdk.getServerSessionContext();
        }

        protected SSLSessionContext engineGetClientSessionContext() {
            return jdk.getClientSessionContext();
        }
    }
}
