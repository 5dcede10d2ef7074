package com.quatetix.net;

/**
 * Told when a device of the pool changes state; stateFlag 0 means usable.
 */
public interface DeviceStateListener {

	void changeState(String ip, int stateFlag, String stateMsg);
}
