package com.quatetix.devicev4.api;

/**
 * Told when an HSM of the pool changes state; stateFlag 0 means usable.
 */
public interface HSMStateListener {

	void changeState(String ip, int stateFlag, String stateMsg);
}
