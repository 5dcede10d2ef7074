/*
 * Polls a config file on a daemon Timer and applies edits to a running ISDSCrypto. When the file's
 * modification time increases, the watchdog rebuilds a Config through ConfigFactory and applies
 * the differences. run compares timestamps and doOnChange reloads the file. changeLog and
 * changeHsmPool then compare the new Config with the one the crypto object currently returns, and
 * push only what changed. Because the instance is itself the TimerTask, it can be scheduled once
 * only.
 */
package com.quatetix.devicev4.crypto_hsm.config;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 配置文件更改监视类
 * 
 *
 */
public class ConfigFileWatchDog extends TimerTask{
	
	 private Logger logger = CryptoLogger.logger;

	/**
	 * 任务定时器
	 */
	private Timer timer;
	
	/**
	 * 配置文件路径
	 */
	private String configFilePath;
	
	/**
	 * 检测间隔时延
	 */
	private long delay;
	
	/**
	 * 检测任务间隔
	 */
	private long period;
	
	/**
	 * 被监测的Crypto对象
	 */
	private ISDSCrypto crypto;
	
	/**
	 * 被监测的配置文件
	 */
	private File file;
	
	/**
	 * 最后一次修改时间
	 */
	long lastModify =0;
	
	/**
	 * HSM登陆密码
	 */
	private String loginPass;
	
	/**
	 * KeyStore的密码
	 */
	private String keyStorePass;
	
	/**
	 * TrustStore的密码
	 */
	private String trustStorePass;
		
	/**
	 * 构造函数
	 * @param crypto 被监测的Crypto对象
	 * @param configFilePath 配置文件路径
	 * @param delay 检测时间延时
	 * @param period 检测任务间隔
	 * @param loginPass HSM登陆密码
	 * @param keyStorePass KeyStore密码
	 * @param trustStorePass trustKeyStore密码
	 */
	public ConfigFileWatchDog(ISDSCrypto crypto, String configFilePath, long delay, long period,String loginPass,String keyStorePass,String trustStorePass){
		this.configFilePath = configFilePath;			
		file = new File(this.configFilePath);
		// The path must name an existing, readable regular file, otherwise construction throws
		// IllegalArgumentException.
		if (!file.exists() || !file.isFile()|| !file.canRead()) {
			throw new IllegalArgumentException("Read file error : " + configFilePath);
		}
		this.delay = delay;
		this.period = period;
		this.crypto = crypto;
		
		this.loginPass = loginPass;
		this.keyStorePass = keyStorePass;
		this.trustStorePass = trustStorePass;
		// The starting timestamp is the file's current one, so the first poll does not reload an
		// unchanged file.
		lastModify = file.lastModified();
	}
	
	/**
	 * 开始检测
	 */
	public void startWatch(){
		logger.info("-> startWatch()...");
		if (timer == null) {
			// The timer thread is a daemon, so it never keeps the JVM alive.
			timer = new Timer("ConfigFileWatchDog",true);
		}
		if (file == null) {
			file = new File(this.configFilePath);
		}
		//启动定时任务
		timer.scheduleAtFixedRate(this, delay, period);
	}
	
	/**
	 * 释放检测
	 */
	public void releaseWatch(){
		logger.info("-> releaseWatch()...");
		if(timer != null){
			// Cancelling the timer stops later polls, but a poll already running is left to
			// finish.
			timer.cancel();
			timer = null;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run(){
		long currentModify = file.lastModified();
		// The timestamp is updated before reloading, so a reload that fails is not retried until
		// the file changes again.
		if(currentModify > lastModify){
			lastModify = currentModify;
			doOnChange();
		}
	}
	
	/**
	 * 重新读取配置文件并应用日志和HSM的变更
	 */
	private void doOnChange(){
		logger.info("-> doOnChange()...");
		Config config;
		try {
			// The passwords stored at construction are passed on each reload, so API overrides
			// keep applying to the re-read file.
			config = ConfigFactory.getConfig(configFilePath,loginPass,keyStorePass,trustStorePass);
		} catch (ConfigException e1) {
			logger.log(Level.SEVERE,"Fail to get Config", e1);
			return;
		}
		
		Config usingConfig = crypto.getConfig();
		
		changeLog(usingConfig,config);
		changeHsmPool(usingConfig,config);
	}
	
	/**
	 * @param usingConfig 正在使用的配置
	 * @param config 新读取的配置
	 */
	private void changeLog(Config usingConfig, Config config){
		// If any of the four log settings differs, all four are reapplied through setLog, and a
		// failure is only logged.
		if(usingConfig.getLevel() != config.getLevel() || !usingConfig.getLogFile().equals(config.getLogFile())
				|| usingConfig.getMaxSize() != config.getMaxSize() || usingConfig.getCount() != config.getCount()){	
			try {
				crypto.setLog(config.getLevel(), config.getLogFile(), config.getMaxSize(), config.getCount());
			} catch (CryptoException e) {
				logger.log(Level.SEVERE,"Fail to set Log  ", e);
			}
		}
	}
	
	/**
	 * @param usingConfig 正在使用的配置
	 * @param config 新读取的配置
	 */
	private void changeHsmPool(Config usingConfig, Config config) {
		// only CMD devices support update config
		if (!(crypto instanceof CMDCrypto)) {
			return;
		}

		// cloud VSM just reset pool size
		if (usingConfig.isCloudVSM()) {
			((CMDCrypto) crypto).setPoolSize(config.getPoolSize());
			return;
		}

		// Slots are compared by index, matching the HSMn numbering from ConfigFactory. A slot that
		// is new or has a different ip is passed to setHsm, and a slot that became null is removed
		// with delHsm. Port or password changes with an unchanged ip do not trigger setHsm, and
		// each failure is logged before the loop moves on.
		List<HSMInfo> hsmInfoList = config.getHsmInfoList();
		List<HSMInfo> usingHsmInfoList = usingConfig.getHsmInfoList();
		for (int index = 1; index < hsmInfoList.size(); index++) {
			HSMInfo hsmInfo = hsmInfoList.get(index);
			if (hsmInfo != null) {// setHsm
				HSMInfo usingHsmInfo = usingHsmInfoList.get(index);
				if (usingHsmInfo == null || !hsmInfo.getIp().equals(usingHsmInfo.getIp())) {
					try {
						crypto.setHsm(hsmInfo);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Fail to set HSM  ", e);
					}
				}
			} else {// delHsm
				if (usingHsmInfoList.get(index) != null) {
					try {
						crypto.delHsm(index);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Fail to delete HSM  ", e);
					}
				}
			}
		}

	}
	
}
