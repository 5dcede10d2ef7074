/*
 * Holds a key's name and ID for requests such as BaseSignDTO.
 */
package com.quatetix.sdk.enc.base;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates the getters and setters for both fields.
 */
@Getter
@Setter
public class BaseKMS {
    /**
     * 密钥标识
     */
    private String keyName;
    /**
     * 密钥ID
     */
    private String keyId;
}
