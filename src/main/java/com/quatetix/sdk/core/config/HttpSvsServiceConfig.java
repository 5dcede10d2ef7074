/*
 * Mutable holder for one svs-service HTTPS endpoint: address, port and SSL socket type, filled by
 * setters and turned into an HttpHost when requested.
 */
package com.quatetix.sdk.core.config;

import com.quatetix.sdk.common.exception.SDKException;

import java.net.URISyntaxException;

import org.apache.hc.core5.http.HttpHost;

public class HttpSvsServiceConfig {

    private String serviceIp;
    private Integer servicePort;
    /**
     * Stays "1" unless setSslSocketType replaces it, and that includes replacing it with null.
     */
    private String sslSocketType = "1";

    public HttpHost getServiceHost() {
        try {
            return HttpHost.create(String.format("%s%s:%d", "https://", serviceIp, servicePort));
        } catch (URISyntaxException e) {
            throw new SDKException(e.getMessage());
        }
    }

    public HttpSvsServiceConfig() {
    }

    public String getServiceIp() {
        return serviceIp;
    }

    public Integer getServicePort() {
        return servicePort;
    }

    public String getSslSocketType() {
        return sslSocketType;
    }

    public void setServiceIp(String serviceIp) {
        this.serviceIp = serviceIp;
    }

    public void setServicePort(Integer servicePort) {
        this.servicePort = servicePort;
    }

    public void setSslSocketType(String sslSocketType) {
        this.sslSocketType = sslSocketType;
    }
}
