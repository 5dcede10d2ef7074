/*
 * Configures the shared logger from a Config. initLogger clears earlier handlers and resolves the
 * log file path, either as given, relative to the ini file's directory, or through an environment
 * variable. It maps the numeric level with toLevel, then attaches a console handler and, unless
 * logging is off, a size-limited file handler. Calling initLogger again replaces the handlers from
 * the previous call.
 */
package com.quatetix.devicev4.log;

import com.quatetix.devicev4.crypto_hsm.config.Config;
import com.quatetix.devicev4.crypto_hsm.config.ConfigConst;
import com.quatetix.devicev4.crypto_hsm.config.ConfigException;
import com.quatetix.net.log.logging.ConsoleHandler;
import com.quatetix.net.log.logging.FileHandler;
import com.quatetix.net.log.logging.Handler;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

import java.io.File;

/**
 * This class provides a simple, easy-to-use method for logging activities.
 * 
 */
public class CryptoLogger {
	
	/**
	 * Other classes use this logger directly, FileUtil among them; the static block holds it at
	 * SEVERE until initLogger sets the configured level.
	 */
	public static final Logger logger = Logger.getLogger("SWSDSCrypto");
	 static {
		 logger.setLevel(Level.SEVERE);
	 }
	public static void initLogger(Config configuration) throws ConfigException {
		// File handlers are closed before removal so their files are released; removing every
		// handler keeps repeated calls from doubling output.
		Handler[] handlers = logger.getHandlers(); 
		for (Handler handler : handlers) {			
			if (handler instanceof FileHandler) {
				handler.close();
			}
			logger.removeHandler(handler);
		}
		logger.setUseParentHandlers(false);
		
		String log = configuration.getLogFile();
		String iniPath = configuration.getConfigFilePath();
		// Without an ini path there is no directory to resolve against, so only a null or empty
		// name is rejected and any other name is used as given.
		if (null == iniPath) {
			if (null == log || (log != null && 0 == log.length())) {
				throw new ConfigException("The log file should be FullPath.");
			}
		} else {
			// A missing name falls back to the default path under the ini file's directory, so log
			// is non-null from here on.
			if (null == log) {
				log = getParentPath(iniPath) + ConfigConst.DEFAULT_LOG_PATH;
			}
			if (!isFullPath(log)) {
				// A relative name containing "$" goes through getEnvPath; any other relative name
				// goes into the ini directory, e.g. "conf/swsds.ini" with "a.log" gives
				// "conf/a.log" where the separator is "/".
				if (log.contains("$")) {
					log = getEnvPath(log, iniPath);
				} else{
					log = getParentPath(iniPath) + log;
				}
			}
		}
		
		configuration.setLogInfo(log);
		
		int iniLevel = configuration.getLevel();
		int iLogSize = configuration.getMaxSize();
		int iLogCount = configuration.getCount();
		Level level = toLevel(iniLevel);
		
		logger.setLevel(level);
		
		ConsoleHandler consHandler = new ConsoleHandler();
		consHandler.setLevel(level);
		consHandler.setFormatter(new LogFormatter());
		logger.addHandler(consHandler);
		
		// At OFF no file is opened, and the console handler passes nothing.
		if (level != Level.OFF) {
			File file1 = new File(log);
			File filePath = file1.getParentFile();
			
			// make sure the log directory exists; a name without one is in the working directory
			if (filePath != null && (filePath.isFile() || !filePath.exists())) {
				filePath.mkdirs();
			}

			FileHandler fileHandler = null;
			try {
				// The size is configured in megabytes, e.g. 10 gives 10485760 bytes.
				fileHandler = new FileHandler(log, iLogSize * 1024 * 1024, iLogCount, true);
			} catch (Exception ee) {
				// On failure only the console handler stays attached, and the debug lines below
				// are skipped.
				logger.log(Level.SEVERE, "FileHandler error.", ee);
				return;
			}

			fileHandler.setLevel(level);
			fileHandler.setFormatter(new LogFormatter());
			logger.addHandler(fileHandler);
		}
		// These lines appear only at FINE or ALL.
		logger.fine("Configfile(swsds.ini) path = " + iniPath);
		logger.fine("[ErrorLog] : log = " + log);
		logger.fine("[ErrorLog] : level = " + level);

	}
	
	/**
	 * Codes 0 to 6 run from OFF through SEVERE, WARNING, INFO, CONFIG and FINE to ALL; any other
	 * value, including negatives, also gives ALL.
	 */
	public static Level toLevel(int level){
		Level loggerLevel = null;
		switch (level) {
		case 0:
			loggerLevel = Level.OFF;
			break;
		case 1:
			loggerLevel = Level.SEVERE;
			break;
		case 2:
			loggerLevel = Level.WARNING;
			break;
		case 3:
			loggerLevel = Level.INFO;
			break;
		case 4:
			loggerLevel = Level.CONFIG;
			break;
		case 5:
			loggerLevel = Level.FINE;
			break;
		case 6:
			loggerLevel = Level.ALL;
			break;
		default:
			loggerLevel = Level.ALL;
			break;
		}
		return loggerLevel;
	}

	/**
	 * "C:\logs" counts as full because ":\" sits at index 1; "logs\C:\x" and "C:/logs" do not.
	 */
	public static boolean isFullPath(String filePath) {
		if (filePath.startsWith("/")) {
			return true;
		} else if (filePath.contains(":\\")) {
			if (filePath.indexOf(":\\") != 1) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	// resolves a path of the form "${VAR}rest"; falls back to the ini directory if VAR is unset
	public static String getEnvPath(String oldPath, String iniPath) {
		String newPath = null;
		String[] paths = null;
		// The -1 limit keeps an empty piece after a trailing "}", and substring(2) drops "${",
		// e.g. "${LOGDIR}/a.log" with LOGDIR "/tmp" gives "/tmp/a.log".
		paths = oldPath.split("}", -1);
		String envPath = System.getenv(paths[0].substring(2));
		if (envPath == null) {
			newPath = getParentPath(iniPath) + paths[1];
		} else {
			newPath = envPath + paths[1];
		}
		return newPath;
	}

	public static String getParentPath(String iniPath) {
		File f = new File(iniPath);
		
		// no parent means the current directory
		String parentPath = f.getParent();
		if (parentPath == null) {
			parentPath = ".";
		}

		// The separator is added only when it is missing, so callers can append a file name
		// directly, e.g. "swsds.ini" gives "./".
		if (!parentPath.endsWith("/") && !parentPath.endsWith("\\")) {
			parentPath = parentPath + File.separator;
		}

		return parentPath;
	}

}
