package com.quatetix.net;

import com.quatetix.net.bean.DeviceInfo;
import com.quatetix.net.pool.DeviceSocket;

/**
 * Makes the sockets a session keeps for one device. The socket is not connected until login().
 */
public interface DeviceSocketFactory {

	DeviceSocket createDeviceSocket(DeviceInfo deviceInfo);
}
