/*
 * Abstract pool that keeps one session per device in an array slot chosen by the device's index.
 * Subclasses build the sessions and choose which index getSession returns. openPool must run
 * first, because the pool stays closed until at least one device opens, and most operations throw
 * through checkPool while it is closed. Devices are added, replaced and removed by index, and
 * deviceCount tracks how many slots are filled.
 */
package com.quatetix.net.pool.basic;

import com.quatetix.net.DeviceSocketFactory;
import com.quatetix.net.DeviceStateListener;
import com.quatetix.net.NetException;
import com.quatetix.net.NetRuntimeException;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.log.ConsoleLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;
import com.quatetix.net.pool.DevicePool;
import com.quatetix.net.pool.DeviceSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DevicePoolBasic implements DevicePool {

	private Logger logger = ConsoleLogger.getLogger();

	protected DeviceSession[] sessions;

	private boolean closed;

	protected int deviceCount;
	
	protected DeviceSocketFactory deviceSocketFactory;

	public DevicePoolBasic() {
		// Array indices run from 0 to 100, but every scanning loop starts at 1. A device index
		// outside 0..100 makes the array access throw.
		sessions = new DeviceSession[101];
		// Starts closed; only a successful openDevice inside openPool clears the flag.
		closed = true;
		deviceCount = 0;
	}

	public void openPool(List<DeviceInfo> deviceInfos,
			DeviceSocketFactory deviceSocketFactory) throws NetException {
		this.deviceSocketFactory = deviceSocketFactory;
		for (DeviceInfo deviceInfo : deviceInfos) {
			if (deviceInfo == null) {
				continue;
			}
			// The session is stored even if it fails to open, so it still counts and can be
			// reached by index. One device connecting is enough to open the pool.
			DeviceSession s = createDeviceSession(deviceInfo, deviceSocketFactory);
			sessions[deviceInfo.getIndex()] = s;
			try {
				s.openDevice();
				closed = false;
			} catch (Exception e) {
				logger.log(Level.SEVERE,"DeviceSession -["+deviceInfo.getIndex()+"]-  "+deviceInfo+" ,cant connect.",e);
			}
			deviceCount++;
		}

		// No device opened, so the sessions created so far are closed and the caller gets an
		// exception. For example, three devices that all fail leave closed true and throw here.
		if (closed) {
			closePool();
			throw new NetException("DeviceSession -- all HSM can not connect");
		}
	}

	public abstract DeviceSession createDeviceSession(DeviceInfo deviceInfo, DeviceSocketFactory deviceSocketFactory);
	
	@Override
	public boolean hasClosed() {
		return closed;
	}

	@Override
	public void addStateListener(DeviceStateListener stateListener) {
		checkPool();

		for (int i = 1; i < sessions.length; i++) {
			DeviceSession deviceSession = sessions[i];
			if (deviceSession != null) {
				deviceSession.addStateListener(stateListener);
			}
		}
	}

	@Override
	public Map<String, Integer> getDeviceRunStatus() {
		checkPool();

		// Keys look like Index=3,Ip= followed by the device address, so two devices sharing an IP
		// still get distinct keys.
		Map<String, Integer> devices = new HashMap<String, Integer>(deviceCount);
		for (int i = 1; i < sessions.length; i++) {
			DeviceSession deviceSession = sessions[i];
			if (deviceSession != null) {
				DeviceInfo deviceInfo = deviceSession.getDeviceInfo();
				String key = "Index="+deviceInfo.getIndex()+",Ip="+deviceInfo.getIp();
				devices.put(key, deviceSession.getDeviceStatus());
			}
		}
		return devices;
	}

	@Override
	public void editDeviceStatus(int deviceIndex, int deviceStatus) {
		checkPool();
		if (sessions[deviceIndex] == null) {
			return;
		}
		DeviceSession deviceSession = sessions[deviceIndex];
		deviceSession.setDeviceStatus(deviceStatus);
	}

	@Override
	public void addDevice(DeviceInfo deviceInfo) {
		checkPool();
		if (deviceInfo == null) {
			return;
		}
		// An occupied slot is closed and emptied first. The delete then lowers deviceCount and the
		// increment below raises it, so the net change is zero when a slot is replaced.
		if (sessions[deviceInfo.getIndex()] != null) {
			delDevice(deviceInfo.getIndex());
		}
		DeviceSession s = createDeviceSession(deviceInfo, deviceSocketFactory);
		sessions[deviceInfo.getIndex()] = s;
		// A failed open is only logged: unlike openPool this never throws, and the unopened
		// session stays in its slot.
		try {
			s.openDevice();
		} catch (Exception e) {
			logger.log(Level.SEVERE,"DeviceSession -["+deviceInfo.getIndex()+"]-  "+deviceInfo+" ,cant connect.",e);
		}
		deviceCount++;
	}

	@Override
	public void delDevice(int deviceIndex) {
		checkPool();

		DeviceSession deviceSession = sessions[deviceIndex];
		if (deviceSession == null) {
			return;
		}
		// The slot is cleared before closeSession, which may wait for sockets in use, so lookups
		// stop returning this session right away.
		sessions[deviceIndex] = null;
		deviceCount--;
		deviceSession.closeSession();
	}

	@Override
	public void editDevice(DeviceInfo deviceInfo) {
		checkPool();
		if (deviceInfo == null) {
			return;
		}
		// Replaces whatever session sits at the device's index with a new session built from the
		// given info.
		DeviceSession deviceSession = sessions[deviceInfo.getIndex()];
		if (deviceSession != null) {
			delDevice(deviceInfo.getIndex());
		}
		addDevice(deviceInfo);
		return;
	}

	@Override
	public DeviceSession getSession() {
		checkPool();
		// The subclass picks the index; the returned slot may be null if no session sits there.
		int minIndex = getHsmIndex();
		return sessions[minIndex];
	}

	@Override
	public DeviceSession getSession(String ip) {
		checkPool();
		// Returns the first session, by ascending index, whose IP equals the argument, or null if
		// none does.
		for (int i = 1; i < sessions.length; i++) {
			DeviceSession deviceSession = sessions[i];
			if(deviceSession!=null&&deviceSession.getDeviceInfo().getIp().equals(ip)){
				return deviceSession;
			}
		}
		return null;
	}
	
	public abstract int getHsmIndex();
	
	@Override
	public void releaseSession(DeviceSession session) {
	}

	@Override
	public void closePool() {
		// The pool is marked closed before the sessions close, so concurrent calls fail in
		// checkPool. deviceCount is left unchanged.
		closed = true;
		for (int i = 1; i < sessions.length; i++) {
			DeviceSession deviceSession = sessions[i];
			if (deviceSession != null) {
				deviceSession.closeSession();
			}
			sessions[i] = null;
		}
	}

	@Override
	public int getSessionSize() {
		return deviceCount;
	}

	private void checkPool() {
		if (closed) {
			throw new NetRuntimeException("The pool is closed");
		}
	}

}
