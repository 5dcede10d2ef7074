/*
 * Holds one process-wide logger. A static block creates a named logger and gives it a single
 * console handler at SEVERE. getLogger returns a logger installed through setLogger in preference
 * to that default.
 */
package com.quatetix.net.log;

import com.quatetix.net.log.logging.ConsoleHandler;
import com.quatetix.net.log.logging.FileHandler;
import com.quatetix.net.log.logging.Handler;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

public class ConsoleLogger {
	private static Logger logger;
	private static Logger custormLogger;

	static {
		logger = Logger.getLogger("ConsoleLogger");
		initLogger(Level.SEVERE);
	}

	/**
	 * Removes every existing handler, closing file handlers first, and stops forwarding to parent
	 * handlers. Repeated calls therefore leave exactly one console handler at the given level
	 * rather than stacking duplicates.
	 */
	public static void initLogger(Level level) {
		Handler[] handler = logger.getHandlers();
		for (Handler handler2 : handler) {
			if (handler2 instanceof FileHandler) {
				handler2.close();
			}
			logger.removeHandler(handler2);
		}
		logger.setUseParentHandlers(false);
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(level);
		consoleHandler.setFormatter(new LogFormatter());
		logger.addHandler(consoleHandler);
	}
	
	public static void setLogger(Logger logger) {
		custormLogger = logger;
	}

	public static Logger getLogger() {
		return custormLogger==null?logger:custormLogger;
	}

}
