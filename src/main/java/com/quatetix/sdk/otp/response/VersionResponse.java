/*
 * Holds the version string reported by a service, with Lombok-generated accessors.
 */
package com.quatetix.sdk.otp.response;

import lombok.Data;

/**
 * 版本信息
 */
@Data
public class VersionResponse {
    private String version;
}
