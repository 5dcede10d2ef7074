package com.quatetix.net.pool;

import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.bean.DeviceInfo;

import java.util.Map;

/**
 * The sessions of all devices, one per device index. Status values: 0 ok, 1 unavailable,
 * 2 closed, 3 maintenance.
 */
public interface DevicePool {

	boolean hasClosed();

	void addStateListener(DeviceStateListener stateListener);

	/**
	 * Status of every device, keyed "Index=n,Ip=x".
	 */
	Map<String, Integer> getDeviceRunStatus();

	void editDeviceStatus(int deviceIndex, int deviceStatus);

	void addDevice(DeviceInfo deviceInfo);

	void delDevice(int deviceIndex);

	void editDevice(DeviceInfo deviceInfo);

	/**
	 * A session chosen by the pool, or null if there is none to give.
	 */
	DeviceSession getSession();

	/**
	 * The session of the device with this IP, or null.
	 */
	DeviceSession getSession(String ip);

	void releaseSession(DeviceSession session);

	void closePool();

	int getSessionSize();
}
