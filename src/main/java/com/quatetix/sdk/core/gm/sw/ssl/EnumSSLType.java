/*
 * Lists the two SSL kinds that a configuration can select.
 */
package com.quatetix.sdk.core.gm.sw.ssl;

/**
 * SSL类型
 */
public enum EnumSSLType {
    SM2,RSA
}
