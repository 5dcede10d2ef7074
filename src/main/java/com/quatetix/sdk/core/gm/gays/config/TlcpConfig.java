/*
 * Builds TLCP connection settings from a Properties object: an HTTP client part with integer
 * limits and timeouts, and a certificate part with store type, path and file-name strings. The
 * Properties constructor passes the same props to both nested static builders. Each builder starts
 * from a fresh no-arg instance and overwrites only the fields whose keys are present, so absent
 * keys keep the field initializer or null.
 */
package com.quatetix.sdk.core.gm.gays.config;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;
import java.util.Properties;

/**
 * TLCP配置类
 *
 */
@Data
public class TlcpConfig {

    public HttpClientConfig httpClientConfig;

    public CertConfig certConfig;

    /**
     * Leaves both nested configs null until they are assigned directly or through the setters
     * Lombok generates.
     */
    public TlcpConfig() {
    }

    /**
     * props must be non-null, because both builders call getProperty on it.
     */
    public TlcpConfig(Properties props) {
        httpClientConfig = HttpClientConfig.build(props);
        certConfig = CertConfig.build(props);
    }


    public TlcpConfig(HttpClientConfig httpClientConfig, CertConfig certConfig) {
        this.httpClientConfig = httpClientConfig;
        this.certConfig = certConfig;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class HttpClientConfig {
        /**
         * These initializers are the values build starts from, because it creates the object with
         * the no-arg constructor.
         */
        private int maxTotal = 1000;
        private int maxPerRoute = 200;
        private int connectTimeout = 60000;
        private int connectionRequestTimeout = 30000;
        private int socketTimeout = 30000;
        /**
         * build reads no key for this field, so a config built from props keeps 30 here.
         */
        private int maxIdleTime = 30;

        /**
         * For each of the five keys read here, a present value is parsed with Integer.parseInt,
         * and non-numeric text throws NumberFormatException. For example, maxTotal=500 gives 500,
         * while a missing key leaves the default of 1000.
         */
        public static HttpClientConfig build(Properties props) {
            HttpClientConfig httpClientConfig = new HttpClientConfig();
            // An empty value passes this non-null check and then fails in parseInt.
            if (Objects.nonNull(props.getProperty("common.httpclient.maxTotal"))) {
                httpClientConfig.setMaxTotal(Integer.parseInt(props.getProperty("common.httpclient.maxTotal")));
            }

            if (Objects.nonNull(props.getProperty("common.httpclient.maxPerRoute"))) {
                httpClientConfig.setMaxPerRoute(Integer.parseInt(props.getProperty("common.httpclient.maxPerRoute")));
            }

            if (Objects.nonNull(props.getProperty("common.httpclient.connectTimeout"))) {
                httpClientConfig.setConnectTimeout(Integer.parseInt(props.getProperty("common.httpclient.connectTimeout")));
            }

            if (Objects.nonNull(props.getProperty("common.httpclient.connectionRequestTimeout"))) {
                httpClientConfig.setConnectionRequestTimeout(Integer.parseInt(props.getProperty("common.httpclient.connectionRequestTimeout")));
            }

            if (Objects.nonNull(props.getProperty("common.httpclient.socketTimeout"))) {
                httpClientConfig.setSocketTimeout(Integer.parseInt(props.getProperty("common.httpclient.socketTimeout")));
            }


            return httpClientConfig;

        }
    }

    @Data
    @NoArgsConstructor
    public static class CertConfig {
        private String certStoreType;
        private String path;
        private String caCerName;
        private String format;
        private String encCerName;
        private String encKeyName;
        private String signCerName;
        private String signKeyName;
        private String pfxName;
        private String pfxPassword;

        /**
         * Every field defaults to null, and an unset key leaves it null. A key that is present
         * with an empty value stores an empty string.
         */
        public static CertConfig build(Properties props) {
            CertConfig certConfig = new CertConfig();
            if (Objects.nonNull(props.getProperty("certificate.certStoreType"))) {
                certConfig.setCertStoreType(props.getProperty("certificate.certStoreType"));
            }

            if (Objects.nonNull(props.getProperty("certificate.path"))) {
                certConfig.setPath(props.getProperty("certificate.path"));
            }
            // The property key is certificate.ca.cert, while the field it sets is caCerName.
            if (Objects.nonNull(props.getProperty("certificate.ca.cert"))) {
                certConfig.setCaCerName(props.getProperty("certificate.ca.cert"));
            }
            if (Objects.nonNull(props.getProperty("certificate.format"))) {
                certConfig.setFormat(props.getProperty("certificate.format"));
            }
            // The pem.* keys fill separate encryption and signing certificate and key names.
            if (Objects.nonNull(props.getProperty("pem.enc.cert"))) {
                certConfig.setEncCerName(props.getProperty("pem.enc.cert"));
            }
            if (Objects.nonNull(props.getProperty("pem.enc.key"))) {
                certConfig.setEncKeyName(props.getProperty("pem.enc.key"));
            }
            if (Objects.nonNull(props.getProperty("pem.sign.cert"))) {
                certConfig.setSignCerName(props.getProperty("pem.sign.cert"));
            }
            if (Objects.nonNull(props.getProperty("pem.sign.key"))) {
                certConfig.setSignKeyName(props.getProperty("pem.sign.key"));
            }
            // pfx.both gives a single PFX file name, and pfx.pwd below gives its password.
            if (Objects.nonNull(props.getProperty("pfx.both"))) {
                certConfig.setPfxName(props.getProperty("pfx.both"));
            }
            if (Objects.nonNull(props.getProperty("pfx.pwd"))) {
                certConfig.setPfxPassword(props.getProperty("pfx.pwd"));
            }
            return certConfig;

        }


    }
}
