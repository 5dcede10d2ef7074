package com.quatetix.net;

import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.DevicePool;
import com.quatetix.net.pool.lpool.LongDevicePool;

import java.util.List;

/**
 * Opens a pool of logged-in connections to the given devices; null entries are skipped. Only
 * long connections exist, so longConnection is not read. Throws NetException if no device can
 * be reached.
 */
public class NetPool {

	private DevicePool devicePool;

	public NetPool(boolean longConnection, List<DeviceInfo> deviceInfos,
			DeviceSocketFactory deviceSocketFactory) throws NetException {
		LongDevicePool pool = new LongDevicePool();
		pool.openPool(deviceInfos, deviceSocketFactory);
		devicePool = pool;
	}

	public DevicePool getDevicePool() {
		return devicePool;
	}
}
