/*
 * Holds two process-wide executors that the static initializer creates: a bounded worker pool and
 * a scheduler with three threads.
 */
package com.quatetix.sdk.common.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    private static final int SIZE_CORE_POOL = 5;
    private static final int SIZE_MAX_POOL = 50;
    private static final long ALIVE_TIME = 5000;

    public static ThreadPoolExecutor threadPoolExecutor;
    public static ScheduledExecutorService schedulerExecutor;

    static {
        // Runs 5 core threads, with extra threads up to 50 that end after 5000 ms idle. When 50
        // threads are busy and 200 tasks are queued, CallerRunsPolicy runs the task on the
        // submitting thread.
        threadPoolExecutor = new ThreadPoolExecutor(SIZE_CORE_POOL, SIZE_MAX_POOL,
                ALIVE_TIME,  TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(200), new ThreadPoolExecutor.CallerRunsPolicy());
        schedulerExecutor = Executors.newScheduledThreadPool(3);
    }
}
