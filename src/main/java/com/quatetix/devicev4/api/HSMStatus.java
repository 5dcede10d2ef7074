package com.quatetix.devicev4.api;

/**
 * State of one HSM as getDeviceStatus reports it.
 */
public enum HSMStatus {
	STATUS_OK,
	STATUS_UNAVAIABLE
}
