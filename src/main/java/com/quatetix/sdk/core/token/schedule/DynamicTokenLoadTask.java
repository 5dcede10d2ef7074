/*
 * Refreshes the application token through a chain of one-shot runs on the shared scheduler. Each
 * run calls loadToken and then schedules the next run, using whatever delay is stored at that
 * moment, so setDelay changes the gap between later runs. stop ends the chain at its next run. Two
 * named instances are created once in a static map.
 */
package com.quatetix.sdk.core.token.schedule;

import com.quatetix.sdk.common.util.ThreadPoolUtil;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Token缓存任务
 */
public class DynamicTokenLoadTask {
    private final AtomicLong delaySecond = new AtomicLong(0L);

    private volatile boolean running = true;

    /**
     * Runs the first load at once. Each call starts its own chain of runs.
     */
    public void start(long delaySecond) {
        running = true;
        ThreadPoolUtil.schedulerExecutor.schedule(() -> {
            try {
                reloadToken(delaySecond);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, TimeUnit.SECONDS);
    }

    /**
     * Synchronized, so two runs on the same instance never call loadToken at the same time.
     */
    private synchronized void reloadToken(long delaySecond) {
        if (!running) {
            return;
        }
        try {
            this.delaySecond.set(delaySecond);
            ApplicationTokenContext.loadToken();
        } finally {
            // 下一次执行时读取当前延迟，使setDelay生效
            ThreadPoolUtil.schedulerExecutor.schedule(() -> {
                try {
                    reloadToken(this.delaySecond.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, this.delaySecond.get(), TimeUnit.SECONDS);
        }
    }

    public void setDelay(long delaySecond) {
        this.delaySecond.set(delaySecond);
    }

    /**
     * This leaves the shared scheduler executor running, since every task using it depends on it. An
     * already queued run sees running=false and returns without rescheduling.
     */
    public void stop() {
        running = false;
    }

    /**
     * Written only in the static block and read afterwards, so a plain HashMap is enough here.
     */
    private static final Map<String, DynamicTokenLoadTask> taskMap = new HashMap<>();

    private static final String cpcsTokenTask = "cpcsTokenTask";

    private static final String iamTokenTask = "iamTokenTask";

    static {
        taskMap.put(cpcsTokenTask, new DynamicTokenLoadTask());
        taskMap.put(iamTokenTask, new DynamicTokenLoadTask());
    }

    public static DynamicTokenLoadTask getCpcsTokenTask() {
        return taskMap.get(cpcsTokenTask);
    }

    public static DynamicTokenLoadTask getIamTokenTask() {
        return taskMap.get(iamTokenTask);
    }
}
