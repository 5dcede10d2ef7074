/*
 * Holds the auth service's address and token refresh cycle. ApplicationTokenEngine reads ip and
 * port to build the token host, and passes the cycle to its refresh tasks.
 */
package com.quatetix.sdk.core.token.config;

/**
 * 认证服务地址与token刷新周期
 */
public class BaseAuthConfig {
    /**
     * 认证服务IP
     */
    private String ip;
    /**
     * 认证服务端口
     */
    private Integer port;
    /**
     * token刷新周期(分钟)
     */
    private Integer tokenTaskCycle = 5;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    /**
     * Must be non-null before getTokenHost, which unboxes it.
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    public Integer getTokenTaskCycle() {
        return tokenTaskCycle;
    }

    /**
     * A null cycle fails when ApplicationTokenEngine.init unboxes it.
     */
    public void setTokenTaskCycle(Integer tokenTaskCycle) {
        this.tokenTaskCycle = tokenTaskCycle;
    }
}
