/*
 * Keeps a shared flag saying whether the encryption service answers. A job scheduled only once
 * requests a 16-length random value every 10 seconds, setting the flag true on success and false
 * on any exception. The flag starts true, so readers see the service as available until a probe
 * fails.
 */
package com.quatetix.sdk.enc.schedule.healthcheck;

import com.quatetix.sdk.common.util.ThreadPoolUtil;
import com.quatetix.sdk.enc.request.GenerateRandomDTO;
import com.quatetix.sdk.enc.service.EncService;

import java.util.concurrent.TimeUnit;

public class EncHealthCheck {

    /**
     * volatile so that updates made on the scheduler thread are visible to readers on other
     * threads.
     */
    private static volatile Boolean SERVICE_STATUS = true;
    private static boolean isChecked = false;


    public static synchronized void  checkEncServiceAviableStatus(){

        if(isChecked){
            return;
        }
        isChecked = true;
        //每10秒通过生成随机数检测一次加密服务是否可用
        ThreadPoolUtil.schedulerExecutor.scheduleWithFixedDelay(() -> {
            try {
                GenerateRandomDTO generateRandomDTO = new GenerateRandomDTO();
                generateRandomDTO.setLength(16);
                EncService.buildInstance().generateRandom(generateRandomDTO);
                setServiceStatus(true);
            }catch(Exception e){
                setServiceStatus(false);
            }
        }, 0, 10, TimeUnit.SECONDS);
    }


    public static Boolean getServiceStatus() {
        return SERVICE_STATUS;
    }

    public static void setServiceStatus(Boolean serviceStatus) {
        SERVICE_STATUS = serviceStatus;
    }
}
