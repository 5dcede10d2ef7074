/*
 * Reads an SDK properties file into a BaseConfig, builds the token-authentication config selected
 * by tokenType and passes it to ApplicationTokenEngine, then builds four service endpoint configs
 * held in static fields. initServiceConfig(String) runs the first parse and starts a
 * SdkConfigPathWatchDog, which calls analyzeSdkConfig again whenever the file's modification time
 * advances. Each reload overwrites the same static fields. Each service overload first applies its
 * SSL type through configSsl, which writes a system property and may attach TLCP or GM-SSL
 * settings to the shared token engine. Each getter returns null until its matching overload has
 * run.
 */
package com.quatetix.sdk.core.config;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.engine.ApplicationTokenEngine;
import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.quatetix.sdk.core.request.BaseConfig;
import com.quatetix.sdk.core.token.config.AkSkAuthConfig;
import com.quatetix.sdk.core.token.config.CPCSAuthConfig;
import com.quatetix.sdk.core.token.config.GaysAkSkAuthConfig;
import com.quatetix.sdk.core.token.config.UsernameAuthConfig;
import org.apache.commons.lang3.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * @description: 配置管理
 */
public class ApplicationContextConfig {
    private ApplicationContextConfig() {
    }

    /**
     * This is set once a call to initServiceConfig(String) has parsed the file and started the
     * watchdog, so a call that failed leaves it to the next one.
     */
    private static boolean isChecked = false;

    /**
     * SSl 协议版本类型
     * 1:国际算法,2:国密单证书,3:国密双证书
     */
    public static final String SSL_SOCKET_TYPE_KEY = "sslSocketType";

    /**
     * 各服务的配置
     */
    private static HttpEncServiceConfig encServiceConfig;
    private static HttpSvsServiceConfig svsServiceConfig;
    private static HttpSecauthServiceConfig otpServiceConfig;
    private static HttpTsaServiceConfig tsaServiceConfig;

    /**
     * "3" attaches a TlcpConfig and "2" attaches GmSslProperties, both built from an empty
     * Properties; any other value only sets the system property. Types 2 and 3 need
     * ApplicationTokenContext.applicationTokenEngine to be non-null. Every overload writes the
     * same system property, so the service configured last decides its value.
     */
    private static void configSsl(String sslSocketType) {
        System.setProperty(SSL_SOCKET_TYPE_KEY, sslSocketType);
        if ("3".equals(sslSocketType)) {//国密双证书
            TlcpConfig tlcpConfig = new TlcpConfig(new Properties());
            ApplicationTokenContext.applicationTokenEngine.setGaysTlcpConfig(tlcpConfig);
        } else if ("2".equals(sslSocketType)) {//swx国密单证书
            GmSslProperties gmSslProperties = GmSslProperties.build(new Properties());
            ApplicationTokenContext.applicationTokenEngine.setGmSslProperties(gmSslProperties);
        }
    }

    public static void initServiceConfig(HttpSvsServiceConfig httpSvsServiceConfig) {
        configSsl(httpSvsServiceConfig.getSslSocketType());
        svsServiceConfig = httpSvsServiceConfig;
    }

    public static void initServiceConfig(HttpEncServiceConfig httpEncServiceConfig) {
        configSsl(httpEncServiceConfig.getSslSocketType());
        encServiceConfig = httpEncServiceConfig;
    }

    public static void initServiceConfig(HttpSecauthServiceConfig httpSecauthServiceConfig) {
        configSsl(httpSecauthServiceConfig.getSslSocketType());
        otpServiceConfig = httpSecauthServiceConfig;
    }

    public static void initServiceConfig(HttpTsaServiceConfig httpTsaServiceConfig) {
        configSsl(httpTsaServiceConfig.getSslSocketType());
        tsaServiceConfig = httpTsaServiceConfig;
    }

    /**
     * Synchronized together with isChecked, so only the first caller that succeeds parses the file
     * and starts the watchdog. Later paths are ignored.
     */
    public static synchronized void initServiceConfig(String sdkConfigPath) {
        if (isChecked) {
            return;
        }
        //首次解析配置文件
        analyzeSdkConfig(sdkConfigPath);
        // 热加载变更过的配置
        try {
            // The first check runs 5000 ms after start and then every 30000 ms. Because the
            // watchdog's lastModify starts at 0, its first run parses the file again even if the
            // file is unchanged.
            SdkConfigPathWatchDog watchDog = new SdkConfigPathWatchDog(sdkConfigPath, 5000L,
                    30000L);
            watchDog.startWatch();
        } catch (Exception e) {
            throw new SDKException("配置热加载失败");
        }
        isChecked = true;
    }

    /**
     * The four getters expose whatever the last initServiceConfig overload or reload stored, and
     * return null before that.
     */
    public static HttpEncServiceConfig getHttpEncServiceConfig() {
        return encServiceConfig;
    }

    public static HttpSvsServiceConfig getHttpSvsServiceConfig() {
        return svsServiceConfig;
    }

    public static HttpSecauthServiceConfig getHttpSecauthServiceConfig() {
        return otpServiceConfig;
    }

    public static HttpTsaServiceConfig getHttpTsaServiceConfig() {
        return tsaServiceConfig;
    }

    /**
     * Loads the file as Properties, converts it to JSON and binds it into BaseConfig, so property
     * keys map onto BaseConfig fields by name. Any failure after the file is read surfaces as the
     * generic parse-failure SDKException.
     */
    public static void analyzeSdkConfig(String configFilePath) {
        Properties properties = new Properties();
        // try-with-resources closes the stream even if load throws. A missing or unreadable file
        // becomes the read-failure SDKException.
        try (FileInputStream fileInputStream = new FileInputStream(configFilePath)) {
            properties.load(fileInputStream);
        } catch (IOException e) {
            throw new SDKException("读取配置文件失败");
        }
        BaseConfig base;
        try {
            // Every Properties value is a string, so turning values such as tokenPort into typed
            // fields is left to the JSON binder.
            base = JSON.parseObject(JSONObject.toJSONString(properties), BaseConfig.class);
            // This check applies to every token type except 4, which does not copy tokenIp or
            // tokenPort.
            if (4 != base.getTokenType()
                    && (StringUtils.isBlank(base.getTokenIp()) || base.getTokenPort() == null)) {
                // The outer catch replaces this exception and the aksk one with the parse-failure
                // SDKException, so callers see only that message.
                throw new SDKException("token地址不能为空");
            }
            // Only this branch checks its credentials for blankness. The blocks for types 2 and 3
            // copy theirs as they are.
            if (1 == base.getTokenType()) {
                if (StringUtils.isBlank(base.getAk()) || StringUtils.isBlank(base.getSk())) {
                    throw new SDKException("aksk不能为空");
                }
                AkSkAuthConfig akSkAuthConfig = new AkSkAuthConfig();
                akSkAuthConfig.setIp(base.getTokenIp());
                akSkAuthConfig.setPort(base.getTokenPort());
                akSkAuthConfig.setAk(base.getAk());
                akSkAuthConfig.setSk(base.getSk());
                akSkAuthConfig.setTokenTaskCycle(base.getTokenTaskCycle());
                // Each branch calls buildInstance().initConfig on every reload, so a file change
                // passes a freshly built auth config to the engine.
                ApplicationTokenEngine.buildInstance().initConfig(akSkAuthConfig);
            } else if (2 == base.getTokenType()) {
                UsernameAuthConfig usernameAuthConfig = new UsernameAuthConfig();
                usernameAuthConfig.setIp(base.getTokenIp());
                usernameAuthConfig.setPort(base.getTokenPort());
                usernameAuthConfig.setUserName(base.getUserName());
                usernameAuthConfig.setUserPwd(base.getUserPwd());
                usernameAuthConfig.setTokenTaskCycle(base.getTokenTaskCycle());
                ApplicationTokenEngine.buildInstance().initConfig(usernameAuthConfig);
            } else if (3 == base.getTokenType()) {
                GaysAkSkAuthConfig akSkAuthConfig = new GaysAkSkAuthConfig();
                akSkAuthConfig.setIp(base.getTokenIp());
                akSkAuthConfig.setPort(base.getTokenPort());
                akSkAuthConfig.setAk(base.getAk());
                akSkAuthConfig.setSk(base.getSk());
                akSkAuthConfig.setTokenTaskCycle(base.getTokenTaskCycle());
                akSkAuthConfig.setPubCertGaBase64(base.getPubCertGaBase64());
                akSkAuthConfig.setPriKeyGaBase64(base.getPriKeyGaBase64());
                ApplicationTokenEngine.buildInstance().initConfig(akSkAuthConfig);
            } else if (4 == base.getTokenType()) {
                CPCSAuthConfig base64CPCSAuthConfig = new CPCSAuthConfig();
                base64CPCSAuthConfig.setIamDomain(base.getIamDomain());
                base64CPCSAuthConfig.setCpcsDomain(base.getCpcsDomain());
                base64CPCSAuthConfig.setIamAk(base.getIamAk());
                base64CPCSAuthConfig.setIamSk(base.getIamSk());
                base64CPCSAuthConfig.setIamTenantName(base.getIamTenantName());
                base64CPCSAuthConfig.setAk(base.getAk());
                base64CPCSAuthConfig.setSk(base.getSk());
                base64CPCSAuthConfig.setTokenTaskCycle(base.getTokenTaskCycle());

                base64CPCSAuthConfig.setIamTokenUri(base.getIamTokenUri());
                base64CPCSAuthConfig.setCpcsTokenUri(base.getCpcsTokenUri());
                base64CPCSAuthConfig.setIamTokenHeader(base.getIamTokenHeader());
                base64CPCSAuthConfig.setCpcsTokenHeader(base.getCpcsTokenHeader());
                base64CPCSAuthConfig.setxCpcsUrlHeader(base.getXCpcsUrlHeader());
                ApplicationTokenEngine.buildInstance().initConfig(base64CPCSAuthConfig);
            }

            // All four service configs take the same sslSocketType, in the order enc, svs, tsa,
            // secauth. A missing sslSocketType replaces the "1" default with null, and
            // System.setProperty rejects null, which lands in the outer catch.
            HttpEncServiceConfig httpEncServiceConfig = new HttpEncServiceConfig();
            httpEncServiceConfig.setServiceIp(base.getEncServiceIp());
            httpEncServiceConfig.setServicePort(base.getEncServicePort());
            httpEncServiceConfig.setSslSocketType(base.getSslSocketType());
            ApplicationContextConfig.initServiceConfig(httpEncServiceConfig);

            HttpSvsServiceConfig httpSvsServiceConfig = new HttpSvsServiceConfig();
            httpSvsServiceConfig.setServiceIp(base.getSvsServiceIp());
            httpSvsServiceConfig.setServicePort(base.getSvsServicePort());
            httpSvsServiceConfig.setSslSocketType(base.getSslSocketType());
            ApplicationContextConfig.initServiceConfig(httpSvsServiceConfig);

            HttpTsaServiceConfig httpTsaServiceConfig = new HttpTsaServiceConfig();
            httpTsaServiceConfig.setServiceIp(base.getTsaServiceIp());
            httpTsaServiceConfig.setServicePort(base.getTsaServicePort());
            httpTsaServiceConfig.setSslSocketType(base.getSslSocketType());
            ApplicationContextConfig.initServiceConfig(httpTsaServiceConfig);

            HttpSecauthServiceConfig httpSecauthServiceConfig = new HttpSecauthServiceConfig();
            httpSecauthServiceConfig.setServiceIp(base.getSecauthServiceIp());
            httpSecauthServiceConfig.setServicePort(base.getSecauthServicePort());
            httpSecauthServiceConfig.setSslSocketType(base.getSslSocketType());
            ApplicationContextConfig.initServiceConfig(httpSecauthServiceConfig);
        } catch (Exception e) {
            // Anything thrown during binding, validation, engine setup or service setup ends here,
            // and the new SDKException carries only this message. Steps finished before the
            // failure, such as engine setup, stay applied.
            throw new SDKException("解析配置文件失败");
        }
    }


}
