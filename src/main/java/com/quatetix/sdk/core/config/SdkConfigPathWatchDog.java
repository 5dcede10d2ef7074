/*
 * TimerTask that polls the config file's modification time on a daemon Timer and calls
 * ApplicationContextConfig.analyzeSdkConfig whenever that time rises above the last value seen.
 * startWatch creates the timer and File lazily and schedules this task at a fixed rate;
 * releaseWatch cancels the timer.
 */
package com.quatetix.sdk.core.config;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查配置文件的修改时间，变更后重新解析配置
 */
public class SdkConfigPathWatchDog extends TimerTask {

    private final String configFilePath;
    private final long delay;

    private final long dogPeriod;
    /**
     * Starts at 0, so the first run treats any existing file as changed.
     */
    long lastModify;
    private Timer timer;

    private File file;


    public SdkConfigPathWatchDog(String configFilePath, long delay, long period) {
        this.configFilePath = configFilePath;
        this.delay = delay;
        this.dogPeriod = period;
    }

    public void startWatch() {
        if (null == timer) {
            timer = new Timer("SdkConfigPathWatchDog", true);
        }

        if (null == file) {
            file = new File(this.configFilePath);
        }

        timer.scheduleAtFixedRate(this, delay, dogPeriod);
    }

    public void releaseWatch() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void run() {
        // lastModified returns 0 for a missing file, so deleting the file triggers nothing. An
        // older timestamp restored on the file is also ignored.
        long newModify = file.lastModified();
        if (newModify > lastModify) {
            lastModify = newModify;
            doOnChange();
        }
    }

    private void doOnChange() {
        ApplicationContextConfig.analyzeSdkConfig(configFilePath);
    }

}
