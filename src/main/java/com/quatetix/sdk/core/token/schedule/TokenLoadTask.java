/*
 * Starts one fixed-delay schedule that runs loadToken immediately and then every tokenCacheCycle
 * minutes. Any later call is ignored, even one with a different cycle.
 */
package com.quatetix.sdk.core.token.schedule;

import com.quatetix.sdk.common.util.ThreadPoolUtil;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;

import java.util.concurrent.TimeUnit;

/**
 * 获取token，根据一定时间获取一次，放入全局缓存
 *
 */
public class TokenLoadTask {

    private static boolean isChecked = false;

    /**
     * 定时从接口重新获取token
     */
    public synchronized static void reloadToken(Integer tokenCacheCycle) {
        if (isChecked) {
            // 只允许执行一次
            return;
        }
        isChecked = true;
        ThreadPoolUtil.schedulerExecutor.scheduleWithFixedDelay(() -> {
            // The catch keeps one failed load from stopping the schedule, since a task that throws
            // gets no further runs.
            try {
                ApplicationTokenContext.loadToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, tokenCacheCycle, TimeUnit.MINUTES);
    }

}
