package com.quatetix.net.bean;

/**
 * Where and how to reach one device of the pool. index is the device's slot in the pool (1 to
 * 100); timeouts and heartbeat are in seconds; status 0 ok, 1 unavailable, 2 closed, 3
 * maintenance.
 */
public class DeviceInfo {

	private int index;
	private String ip;
	private int port;
	private int connectTimeout;
	private int serviceTimeout;
	private int heartbeat;
	private int poolSize = 1;
	private volatile int status = 1;

	public DeviceInfo(int index, String ip, int port, int connectTimeout, int serviceTimeout, int heartbeat) {
		this.index = index;
		this.ip = ip;
		this.port = port;
		this.connectTimeout = connectTimeout;
		this.serviceTimeout = serviceTimeout;
		this.heartbeat = heartbeat;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getServiceTimeout() {
		return serviceTimeout;
	}

	public int getHeartbeat() {
		return heartbeat;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "[index=" + index + ", ip=" + ip + ", port=" + port + "]";
	}
}
