/*
 * Static helpers for checking strings for null or empty, substituting defaults for null values,
 * shortening long strings for display, and testing a seconds timestamp against the current clock;
 * they keep no state.
 */
package com.quatetix.sdk.common.util;

import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class StringUtil {
    private StringUtil() {
    }

    /**
     * str must not be null. Strings of up to 15 characters come back unchanged; longer ones keep
     * the first 8 and last 7 characters around "...", so a 20-character string becomes 18
     * characters.
     */
    public static String hideText(String str) {
        if (str.length() > 15) {
            String preText = str.substring(0, 8);
            String appendText = str.substring(str.length() - 7);
            return preText + "..." + appendText;
        }
        return str;
    }

    /**
     * Behaves like getStringDefault: null yields defaultVal, and anything else goes through
     * String.valueOf, so 5 becomes "5".
     */
    public static String isNullToDefault(Object val, String defaultVal) {
        if (Objects.isNull(val))
            return defaultVal;
        return String.valueOf(val);
    }

    public static String getStringDefault(Object val, String defaultVal) {
        return val == null ? defaultVal : String.valueOf(val);
    }

    /**
     * A null or empty map, a missing key and a null value all yield defaultVal.
     */
    public static String getStringDefaultWithMap(Map<String, Object> map, String key, String defaultVal) {
        if (null != map && !map.isEmpty()) {
            return getStringDefault(map.get(key), defaultVal);
        }
        return defaultVal;
    }

    /**
     * Only null and "" count; a whitespace-only string such as " " is treated as not null.
     */
    public static boolean isNull(String str) {
        return str == null || "".equals(str);
    }


    /**
     * With no arguments, allMatch returns true here, while hasNull returns false.
     */
    public static boolean isAllNull(String... str) {
        return Arrays.stream(str).allMatch(StringUtil::isNull);
    }


    public static boolean hasNull(String... str) {
        return Arrays.stream(str).anyMatch(StringUtil::isNull);
    }

    public static boolean isAllNotNull(String... str) {
        return Arrays.stream(str).allMatch(StringUtil::isNotNull);
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    /**
     * 验证是否过期
     *
     * @param expire 过期时间（秒级时间戳）
     * @return TRUE 过期 FALSE 未过期
     */
    public static boolean isExpired(long expire) {
        Instant now = Instant.now();
        Instant expiration = Instant.ofEpochSecond(expire);
        // isAfter is strict, so an expire equal to the current second is not yet expired.
        return now.isAfter(expiration);
    }
}
