/*
 * Static facade that forwards token, host and tenant queries to one shared ApplicationTokenEngine
 * in applicationTokenEngine. That field must be assigned before any method here is called, because
 * each method dereferences it.
 */
package com.quatetix.sdk.core.applicationcontext;

import com.quatetix.sdk.core.engine.ApplicationTokenEngine;
import com.quatetix.sdk.core.token.config.UsernameAuthConfig;
import org.apache.commons.lang3.StringUtils;

import java.util.Objects;

import org.apache.hc.core5.http.HttpHost;

/**
 * 应用使用的唯一 ApplicationToken 上下文
 */
public class ApplicationTokenContext {

    public static ApplicationTokenEngine applicationTokenEngine;

    public static String getToken(){
        return applicationTokenEngine.getToken();
    }

    public static String loadToken(){
        return applicationTokenEngine.loadToken();
    }


    public static String getCurrentToken() {
        return applicationTokenEngine.getToken();
    }

    /**
     * Returns the engine's current token, and falls back to loadToken when that token is null,
     * empty or whitespace. On the non-blank path, getToken is called twice.
     */
    public static String getCurrentTokenHolder() {
        if(StringUtils.isBlank(getCurrentToken())){
            return loadToken();
        }
        return getCurrentToken();
    }

    public static HttpHost getTokenHost() {
        return applicationTokenEngine.getTokenHost();
    }

    /**
     * Both this method and getAppCode return null when the engine holds no UsernameAuthConfig.
     */
    public static String getTenantCode() {
        UsernameAuthConfig usernameAuthConfig = applicationTokenEngine.getUsernameAuthConfig();
        if(Objects.nonNull(usernameAuthConfig)){
            return usernameAuthConfig.getTenantCode();
        }
        return null;
    }

    public static String getAppCode() {
        UsernameAuthConfig usernameAuthConfig = applicationTokenEngine.getUsernameAuthConfig();
        if(Objects.nonNull(usernameAuthConfig)){
            return usernameAuthConfig.getAppCode();
        }
        return null;
    }
}
