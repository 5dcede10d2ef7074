package com.quatetix.net.pool.lpool;

import com.quatetix.net.DeviceSocketFactory;
import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.DeviceSession;
import com.quatetix.net.pool.basic.DevicePoolBasic;

/**
 * Pool of LongDeviceSessions that hands out the usable devices in turn.
 */
public final class LongDevicePool extends DevicePoolBasic {

	// Slot of the session handed out last; the next search starts after it.
	private int lastIndex;

	@Override
	public DeviceSession createDeviceSession(DeviceInfo deviceInfo, DeviceSocketFactory deviceSocketFactory) {
		return new LongDeviceSession(deviceInfo, deviceSocketFactory);
	}

	/**
	 * The next slot after the last one used whose session has status 0, wrapping around slots
	 * 1..99. If no session is usable it returns 0, a slot that is never filled, so getSession()
	 * gives null.
	 */
	@Override
	public int getHsmIndex() {
		int start = lastIndex;
		for (int n = 1; n < sessions.length; n++) {
			int i = (start + n - 1) % (sessions.length - 1) + 1;
			DeviceSession deviceSession = sessions[i];
			if (deviceSession != null && deviceSession.getDeviceStatus() == 0) {
				lastIndex = i;
				return i;
			}
		}
		return 0;
	}
}
