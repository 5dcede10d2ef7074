/*
 * Holds the SDK's one token engine. Each initConfig overload stores its typed config and hands it
 * to init, which makes it the current config and token type, publishes the engine in
 * ApplicationTokenContext and starts token refresh. Type 4 uses a CPCS task that is started once;
 * any other type asks TokenLoadTask to reload with the configured cycle. loadToken fetches a token
 * through TokenService and keeps it for getToken, and getTokenHost builds the service address from
 * the current config. The TLCP and GM SSL settings are set only through their own setters, not by
 * init.
 */
package com.quatetix.sdk.core.engine;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.gm.gays.config.TlcpConfig;
import com.quatetix.sdk.core.gm.sw.config.GmSslProperties;
import com.quatetix.sdk.core.token.config.AkSkAuthConfig;
import com.quatetix.sdk.core.token.config.BaseAuthConfig;
import com.quatetix.sdk.core.token.config.CPCSAuthConfig;
import com.quatetix.sdk.core.token.config.GaysAkSkAuthConfig;
import com.quatetix.sdk.core.token.config.UsernameAuthConfig;
import com.quatetix.sdk.core.token.schedule.DynamicTokenLoadTask;
import com.quatetix.sdk.core.token.schedule.TokenLoadTask;
import com.quatetix.sdk.core.token.service.TokenService;

import org.apache.hc.core5.http.HttpHost;

/**
 * SDK入口: 保存认证配置, 放入 ApplicationTokenContext, 启动token定时刷新
 */
public class ApplicationTokenEngine {

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first buildInstance call, with no
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final ApplicationTokenEngine INSTANCE = new ApplicationTokenEngine();
    }

    /**
     * The one engine; building it also makes it the context's engine.
     */
    public static ApplicationTokenEngine buildInstance() {
        // Set on every call, so the context points at this engine even before any initConfig runs.
        ApplicationTokenContext.applicationTokenEngine = InstanceHolder.INSTANCE;
        return InstanceHolder.INSTANCE;
    }

    /**
     * Volatile so that readers outside the synchronized init see the latest type; it is null until
     * the first init.
     */
    private volatile Integer tokenType;

    /**
     * Written by loadToken and read by getToken, possibly on different threads, hence volatile.
     */
    private volatile String token;

    /**
     * The config from the most recent init, whatever its kind; getTokenHost reads its ip and port
     * from here.
     */
    private BaseAuthConfig authConfig;

    /**
     * Each typed field keeps the last config of its own kind; an init with a different kind leaves
     * it as it was.
     */
    private AkSkAuthConfig akSkAuthConfig;

    private UsernameAuthConfig usernameAuthConfig;

    private GaysAkSkAuthConfig gaysAkSkAuthConfig;

    private CPCSAuthConfig cpcsAuthConfig;

    private TlcpConfig gaysTlcpConfig;

    private GmSslProperties gmSslProperties;

    /**
     * Read and written only inside the synchronized init, so the CPCS task can be started at most
     * once per engine.
     */
    private boolean cpcsTaskStarted = false;

    public void initConfig(AkSkAuthConfig config) {
        akSkAuthConfig = config;
        init(config, config.getTokenType());
    }

    public void initConfig(UsernameAuthConfig config) {
        usernameAuthConfig = config;
        init(config, config.getTokenType());
    }

    public void initConfig(GaysAkSkAuthConfig config) {
        gaysAkSkAuthConfig = config;
        init(config, config.getTokenType());
    }

    public void initConfig(CPCSAuthConfig config) {
        cpcsAuthConfig = config;
        init(config, config.getTokenType());
    }

    /**
     * Called again on a config reload: the new config and type take effect at once, the token is
     * kept until the next load, and each refresh task is started only once.
     */
    private synchronized void init(BaseAuthConfig config, Integer type) {
        authConfig = config;
        tokenType = type;
        ApplicationTokenContext.applicationTokenEngine = this;
        // The type must be non-null, because this comparison unboxes it. For example, type 4 with
        // the default cycle of 5 starts the CPCS task with 300, while any other type calls
        // reloadToken(5) on every init.
        if (4 == type) {
            if (!cpcsTaskStarted) {
                // The flag is set before start, so a later reload with type 4 skips this branch; a
                // null cycle fails when it is unboxed.
                cpcsTaskStarted = true;
                DynamicTokenLoadTask.getCpcsTokenTask().start(config.getTokenTaskCycle() * 60L);
            }
        } else {
            TokenLoadTask.reloadToken(config.getTokenTaskCycle());
        }
    }

    /**
     * The token last loaded; null before the first load.
     */
    public String getToken() {
        return token;
    }

    /**
     * Fetches a new token from the token service and keeps it.
     */
    public String loadToken() {
        // Overwrites the kept token with whatever TokenService returns, so later getToken calls
        // return it.
        token = TokenService.buildInstance().getToken();
        return token;
    }

    /**
     * https://ip:port of the token service of the current config.
     */
    public HttpHost getTokenHost() {
        // getTokenHost needs an earlier initConfig, since authConfig is set only in init.
        if (authConfig == null) {
            throw new SDKException("请先初始化认证配置");
        }
        // The scheme is always https. The port must be set, because a null Integer fails when it
        // is unboxed to the int port.
        return new HttpHost("https", authConfig.getIp(), authConfig.getPort());
    }

    public Integer getTokenType() {
        return tokenType;
    }

    public AkSkAuthConfig getAkSkAuthConfig() {
        return akSkAuthConfig;
    }

    public UsernameAuthConfig getUsernameAuthConfig() {
        return usernameAuthConfig;
    }

    public GaysAkSkAuthConfig getGaysAkSkAuthConfig() {
        return gaysAkSkAuthConfig;
    }

    public CPCSAuthConfig getCpcsAuthConfig() {
        return cpcsAuthConfig;
    }

    public TlcpConfig getGaysTlcpConfig() {
        return gaysTlcpConfig;
    }

    public void setGaysTlcpConfig(TlcpConfig gaysTlcpConfig) {
        this.gaysTlcpConfig = gaysTlcpConfig;
    }

    public GmSslProperties getGmSslProperties() {
        return gmSslProperties;
    }

    public void setGmSslProperties(GmSslProperties gmSslProperties) {
        this.gmSslProperties = gmSslProperties;
    }
}
