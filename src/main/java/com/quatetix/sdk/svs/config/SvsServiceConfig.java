package com.quatetix.sdk.svs.config;

import com.quatetix.sdk.core.config.HttpEncServiceConfig;

/**
 * 签名验签服务配置类
 */
public class SvsServiceConfig extends HttpEncServiceConfig {

}
