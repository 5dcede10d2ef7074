/*
 * Owns one lazily built CloseableHttpClient shared across the SDK, along with its pooling
 * connection manager and a one-thread scheduler that prunes stale connections. getHttpClient
 * builds all three on first use from the static HttpClientConfig. initHttpClient must therefore
 * run before that first call for its pool sizes, timeouts and monitor interval to apply. The HTTPS
 * socket factory is chosen once, at pool creation, from the sslSocketType system property and the
 * token engine's SSL settings. closeHttpClient shuts down the client, the pool and the scheduler.
 */
package com.quatetix.sdk.core.http;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.gays.http.GaysHttpClient;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.quatetix.sdk.core.gm.sw.ssl.QuatetixSSLConnectionFactory;
import com.quatetix.sdk.core.http.model.HttpClientConfig;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.X509ExtendedTrustManager;

import org.apache.hc.client5.http.ConnectTimeoutException;
import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.NoHttpResponseException;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.io.CloseMode;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

public class HttpClientPoolFactory {

    /**
     * Holds the defaults until initHttpClient swaps in the caller's config.
     */
    private static HttpClientConfig httpClientConfig = new HttpClientConfig();

    /**
     * Built once inside the synchronized getHttpClient and then returned to every caller.
     */
    private static CloseableHttpClient httpClient = null;

    /**
     * Shared with the monitor task, which prunes it on every run.
     */
    private static PoolingHttpClientConnectionManager poolingHttpClientConnectionManager;

    /** 连接池监控线程池 */
    private static ScheduledExecutorService monitorExecutor;

    /** 普通的SSL socket */
    public static final String SSL_SOCKET_COMMON = "1";

    /** SW sm2 ssl socket */
    public static final String SSL_SOCKET_SWGM = "2";

    /** GAYS http ssl socket */
    public static final String SSL_SOCKET_GAYS = "3";

    private HttpClientPoolFactory() {}


    public static void initHttpClient(HttpClientConfig config) {
        // Replaces the whole object, not single fields. The monitor task reads the idle timeout on
        // each run, so a later call changes that value. Pool sizes, request timeouts and the
        // monitor interval stay as they were first built.
        httpClientConfig = config;
    }

    public static void closeHttpClient() {
        try {
            if (httpClient != null) {
                // Steps run in the order client, pool, scheduler. Because one try covers all
                // three, an exception in an earlier step skips the later ones.
                httpClient.close(CloseMode.GRACEFUL);
            }
            if (poolingHttpClientConnectionManager != null) {
                poolingHttpClientConnectionManager.close();
            }
            if (monitorExecutor != null) {
                monitorExecutor.shutdown();
            }
        } catch (Exception e) {
            // Failures are printed, not rethrown, so callers cannot tell that a shutdown failed.
            e.printStackTrace();
        }
    }

    /**
     * 获取Http客户端连接池
     */
    public synchronized static CloseableHttpClient getHttpClient() {
        // The class-level lock ensures that concurrent first callers build only one client.
        if (httpClient == null) {
            CloseableHttpClient h = HttpClients.custom()
                    // 设置请求配置
                    .setDefaultRequestConfig(getDefaultRequestConfig())
                    // 设置连接池管理
                    .setConnectionManager(getPoolingHttpClientConnectionManager())
                    .setRetryStrategy(getDefaultRetryStrategy())
                    .build();

            // 定时监控连接池
            monitorExecutor = Executors.newScheduledThreadPool(1);
            // Runs at a fixed rate with the same initial delay and period. With an interval of
            // 5000 ms, the first prune runs at 5 s and then every 5 s. Each run closes expired
            // connections and those idle longer than the idle timeout.
            monitorExecutor.scheduleAtFixedRate(() -> {
                // 关闭失效的连接
                poolingHttpClientConnectionManager.closeExpired();
                // 关闭空闲的连接
                poolingHttpClientConnectionManager.closeIdle(TimeValue.of(httpClientConfig.getIdleTimeout(), TimeUnit.MILLISECONDS));
            }, httpClientConfig.getMonitorInterval(), httpClientConfig.getMonitorInterval(), TimeUnit.MILLISECONDS);

            // Published only after the monitor is scheduled, so any caller that receives the
            // client also has pruning in place.
            httpClient = h;
        }
        return httpClient;
    }



    private static RequestConfig getDefaultRequestConfig() {
        // The first timeout bounds the wait to lease a pooled connection and the second bounds the
        // wait for response data. Both are read from the config at build time.
        return RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(httpClientConfig.getConnectionRequestTimeOut()))
                .setResponseTimeout(Timeout.ofMilliseconds(httpClientConfig.getServerResponseTimeOut()))
                .build();
    }


    /**
     * 设置重试机制
     */
    private static HttpRequestRetryStrategy getDefaultRetryStrategy() {
        return new DefaultHttpRequestRetryStrategy() {
            // execCount starts at 1, so a retryCount of 3 allows up to 4 executions. Only requests
            // the parent treats as idempotent are sent again, so a POST the server may already have
            // processed is not repeated. Response-code retries and the delay between attempts
            // remain the parent's defaults.
            public boolean retryRequest(HttpRequest request, IOException exception,
                                        int execCount, HttpContext context) {
                // Do not retry if over max retry count
                //如果超过最大重试次数，那么就不要继续了
                if (execCount > httpClientConfig.getRetryCount()) {
                    return false;
                }

                // NoHttpResponseException is not an InterruptedIOException, so it is handled here
                // and retried for idempotent requests.
                if (exception instanceof NoHttpResponseException) {// Retry if the server dropped connection on us
                    //如果服务器丢掉了连接，那么就重试
                    return handleAsIdempotent(request);
                }

                // InterruptedIOException covers both socket read timeouts and connect timeouts, so
                // neither is retried.
                if (exception instanceof InterruptedIOException) {// Do not retry on connection timeout
                    //不要重试连接超时
                    return false;
                }
                if (exception instanceof UnknownHostException) {// Unknown host
                    return false;
                }
                if (exception instanceof SSLException) {// SSL handshake exception
                    //ssl握手异常
                    return false;
                }

                // A refused connection fails at once instead of being sent again.
                if(exception instanceof HttpHostConnectException){//target server connection refused
                    //目标服务器连接被拒绝
                    return false;
                }

                if(exception instanceof ConnectTimeoutException){//connection timeout
                    //连接超时
                    return false;
                }

                // Any other IOException is retried, for an idempotent request.
                return handleAsIdempotent(request);//默认重试
            }
        };
    }




    /**
     * 设置连接池，连接池配置
     */
    private static PoolingHttpClientConnectionManager getPoolingHttpClientConnectionManager() {
        // Created once. The registry maps the https scheme to the socket factory chosen by
        // trustHttpsCertificates and http to a plain socket factory.
        if (poolingHttpClientConnectionManager == null) {
            // 设置信任ssl访问
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
                    .<ConnectionSocketFactory>create()
                    .register("https", trustHttpsCertificates())
                    .register("http", new PlainConnectionSocketFactory())
                    .build();

            // 创建连接池管理服务，传入socket注册机构
            PoolingHttpClientConnectionManager p = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            // 连接池最大连接数
            p.setMaxTotal(httpClientConfig.getMaxTotal());
            // 连接池每个路由最大连接数
            p.setDefaultMaxPerRoute(httpClientConfig.getMaxPerRoute());
            // The limits set above work together: max total caps connections across all hosts and
            // max per route caps each host. With 200 and 20, one host gets at most 20 concurrent
            // connections however many are free.
            poolingHttpClientConnectionManager = p;
        }
        return poolingHttpClientConnectionManager;
    }


    /**
     * 设置信任证书
     * 默认使用平台的证书与主机名校验
     */
    public static SSLConnectionSocketFactory trustHttpsCertificates() {
        // Read only when the pool is first built, defaulting to "1". The value "2" selects the GM
        // factory, "3" the GAYS TLCP factory, and any other value the platform default.
        String sslSocketType = System.getProperty("sslSocketType", "1");
        if (SSL_SOCKET_SWGM.equals(sslSocketType)) {
            // Relies on ApplicationTokenContext.applicationTokenEngine being set up before the
            // first request.
            GmSslProperties gmSslProperties = ApplicationTokenContext.applicationTokenEngine.getGmSslProperties();
            return QuatetixSSLConnectionFactory.createSSLConnSocketFactory(gmSslProperties);
        } else if (SSL_SOCKET_GAYS.equals(sslSocketType)) {
            SSLConnectionSocketFactory socketFactory = null;
            try {
                TlcpConfig tlcpConfig = ApplicationTokenContext.applicationTokenEngine.getGaysTlcpConfig();
                socketFactory = GaysHttpClient.initSSLSocket(tlcpConfig);
            } catch (Exception e) {
                // On failure the exception is printed and null is returned in place of a factory.
                e.printStackTrace();
            }
            return socketFactory;
        } else {
            SSLConnectionSocketFactory socketFactory = null;
            try {
                socketFactory = SSLConnectionSocketFactory.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return socketFactory;
        }

    }


    /**
     * 信任所有证书
     */
    static class IgnoreTrustManager extends X509ExtendedTrustManager
    {
        public static final String TRUST_ETH="trust eth";
        public static final String THE_CERTIFICATE_IS_EMPTY="The certificate is empty";
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // Accepts any non-empty chain without examining it; only a null or zero-length array
            // is refused, with an SDKException.
            if(x509Certificates!=null&&x509Certificates.length!=0){
            }else {
                throw new SDKException(THE_CERTIFICATE_IS_EMPTY);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // Server chains get the same non-empty rule through the client check.
            checkClientTrusted(x509Certificates,s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array advertises no accepted issuers.
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s, Socket socket)
                throws CertificateException {
            // The Socket overload repeats the non-empty rule and never consults the socket.
            if(x509Certificates!=null&&x509Certificates.length!=0){
            }else {
                throw new SDKException(THE_CERTIFICATE_IS_EMPTY);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s, Socket socket)
                throws CertificateException {
            checkClientTrusted(x509Certificates, s, socket);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine)
                throws CertificateException {
            // The SSLEngine overload repeats the same rule and ignores the engine.
            if(x509Certificates!=null&&x509Certificates.length!=0){
            }else {
                throw new SDKException(THE_CERTIFICATE_IS_EMPTY);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s, SSLEngine sslEngine)
                throws CertificateException {
            checkClientTrusted(x509Certificates, s, sslEngine);
        }
    }

}
