package com.quatetix.sdk.otp.config;

import com.quatetix.sdk.core.config.HttpSecauthServiceConfig;

/**
 * @Description: 令牌服务配置文件
 */

public class SecauthServiceConfig extends HttpSecauthServiceConfig{
}
