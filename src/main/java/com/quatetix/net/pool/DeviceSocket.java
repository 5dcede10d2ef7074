package com.quatetix.net.pool;

import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.response.IResponse;

import java.io.IOException;

/**
 * One logged-in connection to a device. Status values: 0 ok, 1 unavailable, 2 closed,
 * 3 maintenance.
 */
public interface DeviceSocket {

	/**
	 * Connects (again) and logs in; status 0 on success.
	 */
	void login() throws SocketException;

	int getStatus();

	void setStatus(int status);

	boolean isInusing();

	void setInusing(boolean inusing);

	void closeSocket();

	/**
	 * Called by the session's heartbeat timer; periodMs is the timer period.
	 */
	void heartbeat(long periodMs);

	DeviceInfo getDeviceInfo();

	/**
	 * Writes the encoded request and lets the response decode the answer from the socket.
	 */
	void exchange(byte[] request, IResponse response) throws IOException;
}
