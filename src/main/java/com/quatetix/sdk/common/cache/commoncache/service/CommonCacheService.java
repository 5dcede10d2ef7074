/*
 * Static put, remove and lookup on the single cache from CacheConfig. getCache returns null when a
 * key is missing, expired or evicted.
 */
package com.quatetix.sdk.common.cache.commoncache.service;

import com.quatetix.sdk.common.cache.commoncache.config.CacheConfig;

public class CommonCacheService {

    public static void setCache(String key, String value) {
        CacheConfig.buildInstance().put(key, value);
    }

    public static void removeCache(String key) {
        CacheConfig.buildInstance().invalidate(key);
    }

    public static String getCache(String key) {
        String value = CacheConfig.buildInstance().getIfPresent(key);
        return value;
    }
}
