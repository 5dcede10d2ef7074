package com.quatetix.devicev4.crypto_hsm.config;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings of one device: what swsds.ini says, or what the API passed. The HSM list has one slot
 * per [HSMn] section, slot n for HSMn (1 to 100); slot 0 stays empty, as does a slot without a
 * section.
 */
public class Config {

	private static final int MAX_HSM = 100;

	private final List<HSMInfo> hsmInfoList = new ArrayList<HSMInfo>(Collections.<HSMInfo>nCopies(MAX_HSM + 1, null));

	private String configFilePath;
	/** SOF 0, CMD 1, LIB 2, SKF 3. */
	private int device;
	private boolean gm0018;
	/** [Device] libjna0018path: the GM/T 0018 library loaded through JNA; blank for the JNI one. */
	private String libJNA0018Path;
	/** [Device] pin: the PIN that SKFCrypto verifies on the token. */
	private String pin = "12345678";
	private boolean cloudVSM;
	private int packageSize = 1;
	private int poolSize = 10;

	/** A file of the working directory until initLogger resolves the configured one. */
	private String logFile = "." + File.separator + ConfigConst.DEFAULT_LOG_PATH;
	private int level = 1;
	/** Megabytes per log file. */
	private int maxSize = 100;
	private int count = 10;

	private String loginPassFromApi;
	private String keyStorePassFromApi;
	private String trustStorePassFromApi;

	public Config() {
	}

	/**
	 * Passwords given here replace those of the file; null keeps the file's.
	 */
	public Config(String loginPass, String keyStorePass, String trustStorePass) {
		this.loginPassFromApi = loginPass;
		this.keyStorePassFromApi = keyStorePass;
		this.trustStorePassFromApi = trustStorePass;
	}

	public List<HSMInfo> getHsmInfoList() {
		return hsmInfoList;
	}

	/**
	 * Adds an HSM whose ip is not in the list yet, at its own index when that slot is free,
	 * otherwise at the first free slot. Returns false when the ip is already there.
	 */
	public synchronized boolean addHsmInfo(HSMInfo hsmInfo) throws ConfigException {
		checkInfo(hsmInfo);
		for (HSMInfo info : hsmInfoList) {
			if (info != null && hsmInfo.getIp().equals(info.getIp())) {
				return false;
			}
		}
		int index = hsmInfo.getIndex();
		if (index < 1 || index > MAX_HSM || hsmInfoList.get(index) != null) {
			index = freeSlot();
		}
		hsmInfo.setIndex(index);
		hsmInfoList.set(index, hsmInfo);
		return true;
	}

	/**
	 * Puts an HSM at its index, replacing what is there, or at the first free slot when the index is
	 * out of 1 to 100. Returns false when the slot already holds the same HSM.
	 */
	public synchronized boolean setHsmInfo(HSMInfo hsmInfo) throws ConfigException {
		checkInfo(hsmInfo);
		int index = hsmInfo.getIndex();
		if (index < 1 || index > MAX_HSM) {
			index = freeSlot();
			hsmInfo.setIndex(index);
		}
		HSMInfo old = hsmInfoList.get(index);
		if (hsmInfo.equals(old)) {
			return false;
		}
		hsmInfoList.set(index, hsmInfo);
		return true;
	}

	public synchronized void delHsmInfo(int index) throws ConfigException {
		if (index < 1 || index > MAX_HSM) {
			throw new ConfigException("index should be 1 - " + MAX_HSM + ", but is " + index);
		}
		if (hsmInfoList.get(index) == null) {
			throw new ConfigException("HSM" + index + " is null");
		}
		hsmInfoList.set(index, null);
	}

	private void checkInfo(HSMInfo hsmInfo) throws ConfigException {
		if (hsmInfo == null || hsmInfo.getIp() == null) {
			throw new ConfigException("HSM info or its ip is null");
		}
	}

	private int freeSlot() throws ConfigException {
		for (int i = 1; i <= MAX_HSM; i++) {
			if (hsmInfoList.get(i) == null) {
				return i;
			}
		}
		throw new ConfigException("No free HSM slot, at most " + MAX_HSM + " HSMs");
	}

	public String getConfigFilePath() {
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath) {
		this.configFilePath = configFilePath;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public boolean isGm0018() {
		return gm0018;
	}

	public void setGm0018(boolean gm0018) {
		this.gm0018 = gm0018;
	}

	public String getLibJNA0018Path() {
		return libJNA0018Path;
	}

	public void setLibJNA0018Path(String libJNA0018Path) {
		this.libJNA0018Path = libJNA0018Path;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public boolean isCloudVSM() {
		return cloudVSM;
	}

	public void setCloudVSM(boolean cloudVSM) {
		this.cloudVSM = cloudVSM;
	}

	public int getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	/**
	 * The [ErrorLog] values; a null logFile lets initLogger place the log beside swsds.ini.
	 */
	public void setLogInfo(int level, String logFile, int maxSize, int count) {
		this.level = level;
		this.logFile = logFile;
		this.maxSize = maxSize;
		this.count = count;
	}

	/**
	 * The log file as initLogger resolved it.
	 */
	public void setLogInfo(String logFile) {
		this.logFile = logFile;
	}

	public String getLogFile() {
		return logFile;
	}

	public int getLevel() {
		return level;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getCount() {
		return count;
	}

	public String getLoginPassFromApi() {
		return loginPassFromApi;
	}

	public String getKeyStorePassFromApi() {
		return keyStorePassFromApi;
	}

	public String getTrustStorePassFromApi() {
		return trustStorePassFromApi;
	}
}
