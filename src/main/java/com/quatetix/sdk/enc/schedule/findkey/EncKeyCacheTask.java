/*
 * Starts a background job that runs every 10 seconds. Each run reads all cached key-name entries,
 * runs one CipherKeyTask per entry on the shared thread pool, and waits for all of them to finish.
 * The isChecked flag is set under the class lock, so repeat calls never schedule a second job.
 */
package com.quatetix.sdk.enc.schedule.findkey;

import com.quatetix.sdk.common.response.KeyNameCacheVO;
import com.quatetix.sdk.common.util.ThreadPoolUtil;
import com.quatetix.sdk.enc.cache.encryptcache.KeyNameCacheUtil;
import com.quatetix.sdk.enc.schedule.thread.CipherKeyTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * @Description:加密加密密钥缓存定时任务:1.根据密钥的名称，将缓存中的LMK加密的密钥执行HSM接口获取密钥索引。
 */
public class EncKeyCacheTask {

    private static boolean isChecked = false;

    public static synchronized void  encKeyCacheTask(){

        if(isChecked){
            return;
        }
        isChecked = true;
        //每10秒处理一次缓存中的密钥
        ThreadPoolUtil.schedulerExecutor.scheduleWithFixedDelay(() -> {

            try {

                List<KeyNameCacheVO> keyNames =KeyNameCacheUtil.getAllCache();
                // A null or empty cache skips this round only; the next run still comes 10 seconds
                // later.
                if(null == keyNames || keyNames.size() <=0){
                    return;
                }
                List<CipherKeyTask> decryptTasks = new ArrayList<>();
                for (KeyNameCacheVO keyNameCacheVO : keyNames) {
                    decryptTasks.add(new CipherKeyTask(keyNameCacheVO));
                }
                //加密密钥获取为密钥索引信息
                List<Future<Boolean>> futures = ThreadPoolUtil.threadPoolExecutor.invokeAll(decryptTasks);
                // invokeAll has already waited for every task, so get returns at once or rethrows
                // that task's failure into the catch below.
                for (Future<Boolean> future : futures) {
                    if (future.isDone() && ! future.isCancelled()) {
                        Boolean b = future.get();
                    }
                }

            }catch (Exception e){
                // Catching here matters: an exception escaping a fixed-delay task would cancel all
                // later runs.
                e.printStackTrace();
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

}
