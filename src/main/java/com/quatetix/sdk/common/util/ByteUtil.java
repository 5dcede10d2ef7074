package com.quatetix.sdk.common.util;

import java.nio.charset.StandardCharsets;

/**
 * 字节工具类
 */
public class ByteUtil {

    private ByteUtil() {
    }

    /**
     * The characters' own bytes, not a hex decode: "0000000000000000" gives 16 bytes of 0x30.
     */
    public static byte[] stringToByte(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }
}
