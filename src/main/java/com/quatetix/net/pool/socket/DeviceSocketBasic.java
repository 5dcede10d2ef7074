package com.quatetix.net.pool.socket;

import com.quatetix.net.SocketException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.DeviceSocket;
import com.quatetix.net.response.IResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A plain TCP connection to the device's ip:port. The connect timeout is connectTimeout seconds,
 * each read waits at most serviceTimeout seconds. Subclasses add the device login by overriding
 * login() (calling super.login() first) and the keep-alive by overriding sendHeartbeat(); both
 * can talk to the device through exchange.
 */
public class DeviceSocketBasic implements DeviceSocket {

	private DeviceInfo deviceInfo;

	private Socket socket;

	private volatile int status = 1;

	private volatile boolean inusing;

	// Time of the last successful login or exchange, for the heartbeat's idle check.
	private volatile long lastUsed;

	public DeviceSocketBasic(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void login() throws SocketException {
		// An old connection is dropped first, so login also reconnects.
		close();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(deviceInfo.getIp(), deviceInfo.getPort()),
					deviceInfo.getConnectTimeout() * 1000);
			s.setSoTimeout(deviceInfo.getServiceTimeout() * 1000);
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException e1) {
			}
			status = 1;
			throw new SocketException(deviceInfo + " can not connect", e);
		}
		socket = s;
		lastUsed = System.currentTimeMillis();
		status = 0;
	}

	/**
	 * Any IOException closes the connection and makes the socket 1 before it is rethrown; the
	 * heartbeat then logs in again.
	 */
	@Override
	public synchronized void exchange(byte[] request, IResponse response) throws IOException {
		try {
			if (socket == null) {
				throw new IOException(deviceInfo + " is not connected");
			}
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			response.decode(socket.getInputStream());
			lastUsed = System.currentTimeMillis();
		} catch (IOException e) {
			close();
			status = 1;
			throw e;
		}
	}

	/**
	 * Does nothing while the socket is lent or in maintenance (3). A socket with status 1 logs in
	 * again; a healthy one idle for at least period ms sends a heartbeat.
	 */
	@Override
	public void heartbeat(long period) {
		if (inusing || status == 3) {
			return;
		}
		if (status == 1) {
			try {
				login();
			} catch (SocketException e) {
				// login has already set status 1; the next run tries again.
			}
		} else if (status == 0 && System.currentTimeMillis() - lastUsed >= period) {
			try {
				sendHeartbeat();
			} catch (IOException e) {
				status = 1;
			}
		}
	}

	/**
	 * Keeps an idle connection alive. Nothing to send on a plain connection.
	 */
	protected void sendHeartbeat() throws IOException {
	}

	@Override
	public void closeSocket() {
		close();
		status = 2;
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean isInusing() {
		return inusing;
	}

	@Override
	public void setInusing(boolean inusing) {
		this.inusing = inusing;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
}
