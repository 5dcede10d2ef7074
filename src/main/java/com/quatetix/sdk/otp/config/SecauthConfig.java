package com.quatetix.sdk.otp.config;

import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.config.ApplicationContextConfig;
import com.quatetix.sdk.core.config.HttpSecauthServiceConfig;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 令牌初始化设置项
 */
public class SecauthConfig {

    /**
     * Guarded by the synchronized method and set once a call has finished the setup, so a call
     * that throws leaves it to the next one.
     */
    private static boolean isChecked = false;

    public static synchronized void initSecAuthConfig(SecauthServiceConfig secauthConfig) {
        if (isChecked){
            return;
        }
        if (StringUtils.isBlank(secauthConfig.getServiceIp())){
            throw new SDKException("请初始化服务地址");
        }
        HttpSecauthServiceConfig config = new HttpSecauthServiceConfig();
        config.setServiceIp(secauthConfig.getServiceIp());
        config.setServicePort(secauthConfig.getServicePort());
        config.setSslSocketType(secauthConfig.getSslSocketType());
        ApplicationContextConfig.initServiceConfig(config);
        isChecked = true;
    }
}
