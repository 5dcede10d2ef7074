package com.quatetix.net.pool;

import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.bean.DeviceInfo;

/**
 * The sockets of one device. A caller borrows a socket with getSocket and gives it back with
 * releaseSocket.
 */
public interface DeviceSession {

	DeviceInfo getDeviceInfo();

	void openDevice() throws NetException;

	void addStateListener(DeviceStateListener stateListener);

	DeviceSocket getSocket();

	int getDeviceStatus();

	void setDeviceStatus(int deviceStatus);

	void releaseSocket(DeviceSocket socket);

	int getSocketSize();

	void closeSession();
}
