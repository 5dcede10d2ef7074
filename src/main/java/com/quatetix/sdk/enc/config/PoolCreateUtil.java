/*
 * Hands out two ForkJoinPools, each built on its first request with parallelism 256. The target
 * "internal", in any letter case, gets its own pool, and every other value, null included, shares
 * the second pool.
 */
package com.quatetix.sdk.enc.config;

import java.util.concurrent.ForkJoinPool;

/**
 * @ClassName PoolCreateUtil
 */
public class PoolCreateUtil {

    private static ForkJoinPool forkJoinPool;

    private static ForkJoinPool forkJoinPoolInternal;

    public static ForkJoinPool getInstance(String target) {
        if ("internal".equalsIgnoreCase(target)) {
            if (forkJoinPoolInternal == null) {
                forkJoinPoolInternal = new ForkJoinPool(256);
            }
            return forkJoinPoolInternal;
        }
        if (forkJoinPool == null) {
            forkJoinPool = new ForkJoinPool(256);
        }
        return forkJoinPool;
    }
}
