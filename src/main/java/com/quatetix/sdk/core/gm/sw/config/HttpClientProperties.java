/*
 * Holds connection-pool and timeout settings for an HTTP client and fills them from Properties
 * keys under common.httpclient.*. A field keeps its default whenever its key is absent. Lombok
 * @Data supplies the setters that build calls.
 */
package com.quatetix.sdk.core.gm.sw.config;

import lombok.Data;

import java.util.Objects;
import java.util.Properties;

@Data
public class HttpClientProperties {
    private int maxTotal = 1000;
    private int maxPerRoute = 200;
    /**
     * 60*1000 evaluates to 60000, and the two timeouts below default to 30000.
     */
    private int connectTimeout = 60*1000;
    private int connectionRequestTimeout =  30*1000;
    private int socketTimeout =  30*1000;
    private int retryCount =  0;


    /**
     * props must be non-null. Keys are checked one at a time, so a bad value stops build partway
     * and no object is returned.
     */
    public static HttpClientProperties build(Properties props) {
        HttpClientProperties config = new HttpClientProperties();

        if (Objects.nonNull(props.getProperty("common.httpclient.maxTotal"))) {
            // parseInt takes the raw text, so surrounding spaces or a value such as "1e3" throw
            // NumberFormatException. Zero and negative numbers are stored as given.
            config.setMaxTotal(Integer.parseInt(props.getProperty("common.httpclient.maxTotal")));
        }

        if (Objects.nonNull(props.getProperty("common.httpclient.maxPerRoute"))) {
            config.setMaxPerRoute(Integer.parseInt(props.getProperty("common.httpclient.maxPerRoute")));
        }

        if (Objects.nonNull(props.getProperty("common.httpclient.connectTimeout"))) {
            config.setConnectTimeout(Integer.parseInt(props.getProperty("common.httpclient.connectTimeout")));
        }

        if (Objects.nonNull(props.getProperty("common.httpclient.connectionRequestTimeout"))) {
            config.setConnectionRequestTimeout(Integer.parseInt(props.getProperty("common.httpclient.connectionRequestTimeout")));
        }

        if (Objects.nonNull(props.getProperty("common.httpclient.socketTimeout"))) {
            config.setSocketTimeout(Integer.parseInt(props.getProperty("common.httpclient.socketTimeout")));
        }

        return config;
    }
}
