package com.quatetix.devicev4.gb.struct;

/**
 * Run status of a device; no backend reports it yet.
 */
public class DeviceRunStatus {
}
