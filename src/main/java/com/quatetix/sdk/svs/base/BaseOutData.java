/*
 * Base holder for a raw byte array result, with Lombok accessors.
 */
package com.quatetix.sdk.svs.base;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseOutData {
    private byte[] outData;
}
