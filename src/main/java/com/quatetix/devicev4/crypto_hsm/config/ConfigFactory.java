/*
 * Builds Config objects for the HSM client from an INI file found on disk, from an INI stream, or
 * directly from one or more HSMInfo entries plus a pool size. The path variants resolve a file,
 * record its path on the Config and hand a stream to the stream loader. The stream loader reads
 * the ErrorLog, Device and then pool, timeout, SSL and numbered HSM sections, in that order.
 * Caller-supplied passwords go into the Config constructor, and wherever the matching ...FromApi
 * getter returns non-null they replace the values from the file.
 */
package com.quatetix.devicev4.crypto_hsm.config;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;
import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.devicev4.util.JIniFile;
import com.quatetix.devicev4.util.JarUtil;
import com.quatetix.net.log.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

/**
 * Config文件工厂
 * @see com.quatetix.devicev4.crypto_hsm.config.Config
 *
 */
public class ConfigFactory {
	
	/**
	 * 日志类 
	 */
	private static Logger logger = CryptoLogger.logger;
	
	/**
	 * swsds.ini 文件中读取HSM配置
	 * @param loginPass HSM登陆密码
	 * @param keyStorePass 访问KeyStore的密码
	 * @param trustStorePass 访问TrustStore的密码
	 * @return Config对象
	 * @throws ConfigException
	 */
	public static Config getConfig(String loginPass, String keyStorePass, String trustStorePass)
			throws ConfigException {
		// findConfigFilePath may return null; the overload below searches again in that case and
		// then throws ConfigException "Not found swsds.ini".
		String configPath = findConfigFilePath();
		return getConfig(configPath, loginPass, keyStorePass, trustStorePass);
	}

	/**
	 * 读取配置文件HSM配置
	 * @param configPath ini文件路径
	 * @param loginPass HSM登陆密码
	 * @param keyStorePass 访问KeyStore的密码
	 * @param trustStorePass 访问TrustStore的密码
	 * @return Config对象
	 * @throws ConfigException
	 */
	public static Config getConfig(String configPath, String loginPass, String keyStorePass, String trustStorePass)
			throws ConfigException {
		// The Config is built with the caller's passwords before loading, because initHSM consults
		// them while reading the SSL and HSM sections.
		Config config = new Config(loginPass, keyStorePass, trustStorePass);
		loadConfig(config, configPath);
		return config;
	}

	/**
	 * 读取指定文件流的HSM配置
	 * @param inputStream
	 * @param loginPass HSM登陆密码
	 * @param keyStorePass 访问KeyStore的密码
	 * @param trustStorePass 访问TrustStore的密码
	 * @return Config对象
	 * @throws ConfigException
	 */
	public static Config getConfig(InputStream inputStream, String loginPass, String keyStorePass, String trustStorePass)
			throws ConfigException {
		
		Config config = new Config(loginPass, keyStorePass, trustStorePass);
		// Unlike the path overload, no config file path is recorded here, so the "$" path
		// expansion in initHSM receives whatever getConfigFilePath returns for a fresh Config.
		loadConfig(config, inputStream);
		return config;
	}

	/**
	 * 根据HSMInfo生产Config
	 * @param hsmInfo HSM信息
	 * @param poolSize 连接池
	 * @return Config对象
	 * @throws ConfigException
	 */
	public static Config getConfig(HSMInfo hsmInfo, int poolSize) throws ConfigException {
		// No INI is read: the logger is initialised from a default Config, and the pool size is
		// written onto both the Config and the HSMInfo.
		Config config = new Config();
		
		CryptoLogger.initLogger(config);
		
		config.setPoolSize(poolSize);
		
		hsmInfo.setPoolSize(poolSize);
		config.setHsmInfo(hsmInfo);
		
		return config;
	}
	
	/**
	 *  根据HSMInfo List生产Config，HSMInfo不能重复
	 * @param hsmInfoList HSM信息
	 * @param poolSize 连接池
	 * @return Config对象
	 * @throws ConfigException
	 */
	public static Config getConfig(List<HSMInfo> hsmInfoList, int poolSize) throws ConfigException {
		// The first pass rejects duplicates by HSMInfo.equals through Vector.contains and stamps
		// each entry with the pool size. For [a, b, a], a and b get the pool size, then the third
		// entry throws IllegalArgumentException rather than ConfigException.
		Vector<HSMInfo> infoVector = new Vector<HSMInfo>(hsmInfoList.size());
		for (HSMInfo info : hsmInfoList) {
			if (infoVector.contains(info)) {
				throw new IllegalArgumentException("There are duplicate HSMInfos ");
			}
			info.setPoolSize(poolSize);
			infoVector.add(info);
		}
		
		Config config = new Config();
		CryptoLogger.initLogger(config);
		config.setPoolSize(poolSize);
		
		// The second pass only runs once the whole list has passed the duplicate check, so no
		// entry reaches the Config on failure.
		for(HSMInfo info : hsmInfoList){
			config.setHsmInfo(info);
		}
		return config;
	}
	

	/**
	 * <p>
	 * find config file path<br>
	 * 默认路径： 1.当前jar包路径   2.当前路径 3. C:\windows(linux)/etc/swsds.ini   4. system property<br>
	 * 默认搜索顺序：1    2    3   4
	 * </p>
	 * 
	 * @return configFilePath
	 */
	private static String findConfigFilePath() {
		String path = null;
		
		//jar package path
		JarUtil util = new JarUtil(JarUtil.class);
		// Search order is jar directory, working directory, OS default location, then the
		// QUATETIX.SWSDS.PATH system property; the first existing file wins.
		path = util.getJarPath() + File.separatorChar + "swsds.ini";
		// The first candidate is the directory of the jar that holds JarUtil.
		if ((new File(path)).exists()) {
			return path;
		}

		//current path
		path = "." + File.separatorChar + "swsds.ini";
		if ((new File(path)).exists()) {
			return path;
		}
		
		// The os.name value is lowercased before the prefix tests. On any OS other than Windows,
		// Linux or AIX, path keeps the working-directory candidate, so the check below repeats
		// that test.
		final String osName = System.getProperty("os.name");
		final String SystemOsName = osName.toLowerCase();
		if (SystemOsName.startsWith("windows")) {
			path = "c:\\windows\\system32\\drivers\\etc\\swsds.ini";
		} else if (SystemOsName.startsWith("linux") || (SystemOsName.startsWith("aix")) ) {
			path = "/etc/swsds.ini";
		}
		
		if ((new File(path)).exists()) {
			return path;
		}
		// The system property is consulted only after every default location fails; when it is
		// unset or its file is absent the method returns null.
		if(System.getProperty("QUATETIX.SWSDS.PATH",null) != null){
			path = System.getProperty("QUATETIX.SWSDS.PATH",null);
			if ((new File(path)).exists()) {
				return path;
			}
		}
		return null;
	}

	/**
	 * 加载SWSDS 配置文件
	 * 
	 * @param config
	 *            Config
	 * @param filePath
	 *            配置文件路径
	 * @throws ConfigException
	 */
	private static void loadConfig(Config config, String filePath) throws ConfigException {
		// A null path triggers the default search, so callers may pass null deliberately.
		if(filePath == null) {
			filePath = findConfigFilePath();    
		}
		
		if (filePath == null)
			throw new ConfigException("Not found swsds.ini");

		// The path is recorded before the file is opened, so initLogger can log it and initHSM can
		// pass it to the "$" expansion of keystore paths.
		config.setConfigFilePath(filePath);

		// Try-with-resources closes the file stream after parsing, and a missing file becomes a
		// ConfigException that names the path.
		try (final InputStream inputStream = new FileInputStream(filePath);) {
			loadConfig(config, inputStream);
		} catch (final FileNotFoundException e) {
			throw new ConfigException("Config file[" + filePath + "] is not found", e);
		} catch (IOException e) {
		}
	}

	/**
	 * 从InputStream加载配置信息
	 * 
	 * @param iniInputStream
	 *            InputStream
	 * @throws ConfigException
	 */
	private static void loadConfig(Config config, InputStream iniInputStream) throws ConfigException {
		logger.info("-> ConfigFile.loadHSMConfig(iniInputStream)...");
		
		if (iniInputStream == null) {
			throw new ConfigException("Config input stream is null");
		}
		// The section order below matters: initLogger reconfigures logging before later lines are
		// logged, and initDevice must set the device code before initHSM branches on it.
		final JIniFile jIniFile = new JIniFile(iniInputStream);
		
		//ErrorLog
		initLogger(config, jIniFile);
		
		// Device
		initDevice(config, jIniFile);
		
		 // 连接池
		initHSM(config, jIniFile);
        
		logger.info("-> ConfigFile.loadHSMConfig(iniInputStream) end");
	}

	
	private static void initDevice(Config config, final JIniFile jIniFile) throws ConfigException {
		// A missing or blank device key throws, so every INI must name a device.
		String iniDevice = jIniFile.ReadString("Device", "device", null);
		if (iniDevice == null || iniDevice.trim().length() == 0) {
			throw new ConfigException("Please set device type in configFile");
		} else {
			// Device codes: CMD/HSM = 1, LIB/CARD = 2, SKF = 3, SOF = 0. Matching ignores case, and
			// any other non-blank value is rejected.
			if ("CMD".equalsIgnoreCase(iniDevice) || "HSM".equalsIgnoreCase(iniDevice)) {
				config.setDevice(1);
			} else if ("LIB".equalsIgnoreCase(iniDevice) || "CARD".equalsIgnoreCase(iniDevice)) {
				config.setDevice(2);
	
				// gm0018 is read only for LIB and CARD devices; "1" or "true" in any case enables
				// it, and any other value leaves the Config default.
				String gm0018 = jIniFile.ReadString("Device", "gm0018", null);
				if ("1".equals(gm0018) || "true".equalsIgnoreCase(gm0018)) {
					config.setGm0018(true);
				}
				config.setLibJNA0018Path(jIniFile.ReadString("Device", "libjna0018path", null));
				logger.info("[Device] : libjna0018path = " + config.getLibJNA0018Path());
			} else if ("SKF".equalsIgnoreCase(iniDevice)) {
				config.setDevice(3);
				// For SKF, an absent pin key keeps the pin already held by the Config.
				config.setPin(jIniFile.ReadString("Device", "pin", config.getPin()));
			} else if ("SOF".equalsIgnoreCase(iniDevice)) {
				config.setDevice(0);
			} else {
				logger.severe("[Device] : device = " + iniDevice + " not support");
				throw new ConfigException("[Device] : device = " + iniDevice + " not support");
			}
			logger.info("[Device] : device = " + iniDevice);
		}
		// The vsm flag is read for every device type, but it only affects the pool-size check in
		// initHSM and the watchdog's reload path.
		String cloudVSM = jIniFile.ReadString("Device", "vsm", null);
		if ("1".equals(cloudVSM) || "true".equalsIgnoreCase(cloudVSM)) {
			config.setCloudVSM(true);
		}
		logger.info("[Device] : vsm = " + cloudVSM);
	
		// package defaults to 1 and is capped at 2, so 5 becomes 2; values below 1 pass through
		// unchanged.
		int packageSize = jIniFile.ReadInteger("Device", "package", 1);
		if (packageSize > 2) {
			packageSize = 2;
			logger.info("Package is more than biggest, reset to 2");
		}
		config.setPackageSize(packageSize);
		logger.info("[Device] : package = " + packageSize);
	}
	

	private static void initLogger(Config config, final JIniFile jIniFile) throws ConfigException {
		final String logPath = jIniFile.ReadString("ErrorLog", "logfile", null);
		// Defaults are level 1, maxsize 100 and count 10; logPath is null when logfile is absent.
		int level = jIniFile.ReadInteger("ErrorLog", "level", 1);
		int iLogSize = jIniFile.ReadInteger("ErrorLog", "maxsize", 100);
		int iLogCount = jIniFile.ReadInteger("ErrorLog", "count", 10);
		config.setLogInfo(level, logPath, iLogSize, iLogCount);
		
		// The logger is reinitialised from the new settings here, so messages from the remaining
		// sections use the configured level and file.
		CryptoLogger.initLogger(config);
		logger.fine("Config path = " + config.getConfigFilePath());
		logger.fine("[ErrorLog] : log = " + logPath);
		logger.fine("[ErrorLog] : level = " + level);
	}
	
	private static void initHSM(Config config, final JIniFile jIniFile) throws ConfigException {
		// The pool size, default 10, is stored for every device type before the CMD-only return
		// below.
		int poolSize = jIniFile.ReadInteger("ConnectionPool", "poolsize", 10);
		logger.fine("[ConnectionPool] : poolsize = " + poolSize);
		config.setPoolSize(poolSize);
		
		// only the CMD device reads timeout, SSL and HSM sections
		if(config.getDevice() != 1){
			return;
		}
		
		int connectTimeout = jIniFile.ReadInteger("Timeout", "connect", 10);
		logger.fine("[Timeout] : connect = " + connectTimeout);
		int serviceTimeout = jIniFile.ReadInteger("Timeout", "service", 30);
		logger.fine("[Timeout] : service = " + serviceTimeout);
		int heartbeat = jIniFile.ReadInteger("Timeout", "heartbeat", 10);
		logger.fine("[Timeout] : heartbeat = " + heartbeat);
		// heartbeat must be strictly greater than both connect and service. With all three
		// defaults (10, 30, 10) the check throws, so a CMD config must set the timeouts; connect
		// 10, service 30, heartbeat 31 passes.
		if (heartbeat <= connectTimeout || heartbeat <= serviceTimeout) {
			throw new ConfigException(
					"the heatbeat time should be more than connect and service,the heatbeat is " + heartbeat);
		}
		
		if (config.isCloudVSM()) {
			// For cloud VSM the pool must be a multiple of 10 from 10 to 100: 25 and 110 are
			// rejected, 30 is accepted.
			if ((poolSize <= 0) || (poolSize > 100) || (poolSize % 10 != 0)) {
				throw new ConfigException("The poolSize must be 10 * N, and no more than 100");
			}
		}
	
		boolean ssl = false;
		// ssl
		final String inissl = jIniFile.ReadString("SSL", "ssl", "false");
		// The values yes, on, true and 1 in any case enable SSL; anything else leaves it false.
		try {
			if (inissl.equalsIgnoreCase("yes") || inissl.equalsIgnoreCase("on") || inissl.equalsIgnoreCase("true")
					|| inissl.equalsIgnoreCase("1")) {
				ssl = true;
			}
		} catch (Exception e) {
			logger.severe("[SSL] : ssl isn't boolean, use false");
		}
		logger.fine("[SSL] : ssl = " + ssl);
		
		// ssl log
		boolean sslLog = false;
		final String iniSSLLog = jIniFile.ReadString("SSL", "ssllog", "false");
		try {
			if (iniSSLLog.equalsIgnoreCase("yes") || iniSSLLog.equalsIgnoreCase("on")
					|| iniSSLLog.equalsIgnoreCase("true") || iniSSLLog.equalsIgnoreCase("1")) {
				sslLog = true;
			}
	
		} catch (Exception e) {
			logger.severe("[SSL] : sslLog isn't boolean,use DEFAULT_SSL_LOG:false");
		}
		logger.fine("[SSL] : ssllog = " + sslLog);
	
		// These system properties affect the whole JVM, and nothing here clears them if a later
		// reload reads ssllog as false.
		if (sslLog) {
			System.setProperty("javax.net.debug", "all");
			System.setProperty("quatetix.ssl.debug.all", "true");
		}
	
		// jsse provider
		String jsseProvider = jIniFile.ReadString("SSL", "jsseprovider", null);
		logger.fine("[SSL] : jsseProvider = " + jsseProvider);
	
		// jce provider
		String jceProvider = jIniFile.ReadString("SSL", "jceprovider", null);
		logger.fine("[SSL] : jceProvider = " + jceProvider);
	
		// key manager type
		String keyManagerType = jIniFile.ReadString("SSL", "keymanagertype", null);
		logger.fine("[SSL] : keyManagerType = " + keyManagerType);
	
		// trust manager type
		String trustManagerType = jIniFile.ReadString("SSL", "trustmanagertype", null);
		logger.fine("[SSL] : trustManagerType = " + trustManagerType);
	
		// protocol
		String protocol = jIniFile.ReadString("SSL", "protocol", "TLSV1.2");
		logger.fine("[SSL] : protocol = " + protocol);
	
		// keyStore
		String keyStore = jIniFile.ReadString("SSL", "keystore", "");
		// A keystore path containing "$" is passed to CryptoLogger.getEnvPath together with the
		// config file path, so the config file path must be set before this point.
		if (keyStore.contains("$")) {
			keyStore = CryptoLogger.getEnvPath(keyStore, config.getConfigFilePath());
		}
		logger.fine("[SSL] : keystore = " + keyStore);
	
		// keyStorePassword
		String keyStorePassword = jIniFile.ReadString("SSL", "keystorepassword", "");
		// The API password replaces the file value; neither keystore password is written to the
		// log, unlike the other SSL values.
		if(config.getKeyStorePassFromApi() != null){
			keyStorePassword = config.getKeyStorePassFromApi();
		}
	
		// keyStoreType
		String keyStoreType = jIniFile.ReadString("SSL", "keystoretype", "JKS");
		logger.fine("[SSL] : keystoretype = " + keyStoreType);
	
		// trustKeyStore
		String trustKeyStore = jIniFile.ReadString("SSL", "trustkeystore", "");
		if (trustKeyStore.contains("$")) {
			trustKeyStore = CryptoLogger.getEnvPath(trustKeyStore, config.getConfigFilePath());
		}
		logger.fine("[SSL] : trustkeystore = " + trustKeyStore);
	
		// trustKeyStorePassword
		String trustKeyStorePassword = jIniFile.ReadString("SSL", "trustkeystorepassword", "");
		if(config.getTrustStorePassFromApi() != null){
			trustKeyStorePassword = config.getTrustStorePassFromApi();
		}
	
		// trustKeyStoreType
		String trustKeyStoreType = jIniFile.ReadString("SSL", "trustkeystoretype", "JKS");
		logger.fine("[SSL] : trustkeystoretype = " + trustKeyStoreType);
	
		// encryptKeyStore
		String encryptKeyStore = jIniFile.ReadString("SSL", "encryptkeystore", null);
		// encryptkeystore defaults to null rather than "", so the "$" check needs a null guard
		// here.
		if (encryptKeyStore != null && encryptKeyStore.contains("$")) {
			encryptKeyStore = CryptoLogger.getEnvPath(encryptKeyStore, config.getConfigFilePath());
		}
		logger.fine("[SSL] : encryptkeystore = " + encryptKeyStore);
	
		// encryptKeyStorePassword
		String encryptKeyStorePassword = jIniFile.ReadString("SSL", "encryptkeystorepassword", "");
	
		// encryptKeyStoreType
		String encryptKeyStoreType = jIniFile.ReadString("SSL", "encryptkeystoretype", "JKS");
		logger.fine("[SSL] : encryptkeystoretype = " + encryptKeyStoreType);
	
		// IncludeCipherSuiteFilter
		String includeCipherSuiteFilter = jIniFile.ReadString("SSL", "includeciphersuitefilter", "");
		// Each "*" becomes the regex "\w*", so "TLS_ECDHE_*" becomes "TLS_ECDHE_\w*"; other regex
		// characters are left as written.
		includeCipherSuiteFilter = includeCipherSuiteFilter.replaceAll("\\*", "\\\\w*");
		logger.fine("[SSL] : includeciphersuitefilter = " + includeCipherSuiteFilter);
	
		// ExcludeCipherSuiteFilter
		String excludeCipherSuiteFilter = jIniFile.ReadString("SSL", "excludeciphersuitefilter", "");
		excludeCipherSuiteFilter = excludeCipherSuiteFilter.replaceAll("\\*", "\\\\w*");
		logger.fine("[SSL] : excludeciphersuitefilter = " + excludeCipherSuiteFilter);
	
		// [HSMn]
		String name = null;
		// All of sections HSM1 to HSM100 are scanned, so numbering gaps are allowed, and slot i of
		// the list receives section HSMi. Index 0 is never written, and the list must already have
		// at least 101 slots for set(i, ...) to succeed.
		for (int i = 1; i <= 100; i++) {
			String section = "HSM" + i;
			String ip = jIniFile.ReadString(section, "ip", null);
			String passwd = jIniFile.ReadString(section, "passwd", null);
			// A login password given through the API replaces passwd in every section.
			if(config.getLoginPassFromApi() != null){
				passwd = config.getLoginPassFromApi();
			}
			// The port defaults to 8008 and the login protocol defaults to 0x01000000, which is
			// logged in hex.
			int port = jIniFile.ReadInteger(section, "port", 8008);
			int loginProtocol = jIniFile.ReadInteger(section, "protocol", 0x01000000);
			
			HSMInfo info = null;
			if (null != ip) {
				name = "[" + section + "]";
				logger.info(name + " : ip = " + ip);
				logger.info(name + " : port = " + port);
				logger.info(name + " : protocol = " + Integer.toHexString(loginProtocol));
				
				// Only the id, ip, port, password and login protocol differ between entries; the
				// timeouts, pool size and all SSL settings are shared by every HSM.
				info = new HSMInfo(i, ip, port, passwd, connectTimeout, serviceTimeout, heartbeat);
				
				info.setLoginProtocol(loginProtocol);
	
				info.setPoolSize(poolSize);
	
				// ssl properties
				info.setSsl(ssl);
				info.setJsseProvider(jsseProvider);
				info.setJceProvider(jceProvider);
				info.setKeyManagerType(keyManagerType);
				info.setTrustManagerType(trustManagerType);
				info.setProtocol(protocol);
				info.setKeyStore(keyStore);
				info.setKeyStoreType(keyStoreType);
				info.setKeyStorePassword(keyStorePassword);
				info.setTrustKeyStore(trustKeyStore);
				info.setTrustKeyStoreType(trustKeyStoreType);
				info.setTrustKeyStorePassword(trustKeyStorePassword);
				info.setEncryptKeyStore(encryptKeyStore);
				info.setEncryptKeyStoreType(encryptKeyStoreType);
				info.setEncryptKeyStorePassword(encryptKeyStorePassword);
				info.setIncludeCipherSuiteFilter(includeCipherSuiteFilter);
				info.setExcludeCipherSuiteFilter(excludeCipherSuiteFilter);
			}
			// A section without ip stores null in its slot, which the watchdog compares against to
			// detect removed HSMs.
			config.getHsmInfoList().set(i, info);
		}
	
	}
}
