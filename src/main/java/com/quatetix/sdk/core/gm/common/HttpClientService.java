package com.quatetix.sdk.core.gm.common;

/**
 * GM HTTP客户端(SwHttpClient 持有, 尚无调用)
 */
public class HttpClientService {
}
