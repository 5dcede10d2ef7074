/*
 * Holds connection-pool size, timeout, background-monitor interval, idle-check threshold and retry
 * settings as mutable int fields with preset defaults. Values are read through getters and
 * replaced through setters, and nothing ties one field to another.
 */
package com.quatetix.sdk.core.http.model;

public class HttpClientConfig {

    // http配置
    // 连接池最大连接数
    private int maxTotal = 20000;
    // 每个路由最大连接数（针对每个目标地址）
    private int maxPerRoute = 1000;
    // 服务端请求超时时间
    private int serverRequestTimeOut = 30000;
    // 服务端响应超时时间
    private int serverResponseTimeOut = 60000;
    // 请求连接池超时时间（用于从连接池获取链接的等待超时）
    private int connectionRequestTimeOut = 30000;
    // 后台异步线程监控的间隔时间
    private int monitorInterval = 10000;
    // 连接在连接池中的空闲时间超过该值之后，需要进行有效性检测(在连接池获取连接时)
    private int idleTimeout = 30000;
    // 重试次数
    private int retryCount = 1;

    public int getMaxTotal() {
        return maxTotal;
    }

    /**
     * With the defaults, the pool total of 20000 divided by the per-route limit of 1000 means
     * twenty target addresses, each at its own limit, would fill the whole pool.
     */
    public int getMaxPerRoute() {
        return maxPerRoute;
    }

    public int getServerRequestTimeOut() {
        return serverRequestTimeOut;
    }

    public int getServerResponseTimeOut() {
        return serverResponseTimeOut;
    }

    public int getConnectionRequestTimeOut() {
        return connectionRequestTimeOut;
    }

    public int getMonitorInterval() {
        return monitorInterval;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Each setter stores its argument as given, with no range check, so zero or negative values
     * reach any reader of this object unchanged.
     */
    public void setMaxTotal(final int maxTotal) {
        this.maxTotal = maxTotal;
    }

    public void setMaxPerRoute(final int maxPerRoute) {
        this.maxPerRoute = maxPerRoute;
    }

    public void setServerRequestTimeOut(final int serverRequestTimeOut) {
        this.serverRequestTimeOut = serverRequestTimeOut;
    }

    public void setServerResponseTimeOut(final int serverResponseTimeOut) {
        this.serverResponseTimeOut = serverResponseTimeOut;
    }

    public void setConnectionRequestTimeOut(final int connectionRequestTimeOut) {
        this.connectionRequestTimeOut = connectionRequestTimeOut;
    }

    public void setMonitorInterval(final int monitorInterval) {
        this.monitorInterval = monitorInterval;
    }

    public void setIdleTimeout(final int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }
}
