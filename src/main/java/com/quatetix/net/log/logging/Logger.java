package com.quatetix.net.log.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named logger that hands records to its own handlers. There are no parent loggers: a logger
 * without handlers prints nothing. Until setLevel is called every level passes, and the handlers'
 * levels decide.
 */
public class Logger {

	private static final ConcurrentMap<String, Logger> LOGGERS = new ConcurrentHashMap<String, Logger>();

	private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private volatile Level level;

	private Logger() {
	}

	/**
	 * The logger of that name, made on first use; the same instance is returned for the same name.
	 */
	public static Logger getLogger(String name) {
		Logger logger = LOGGERS.get(name);
		if (logger == null) {
			Logger created = new Logger();
			logger = LOGGERS.putIfAbsent(name, created);
			if (logger == null) {
				logger = created;
			}
		}
		return logger;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * True when a record of this level would reach the handlers. Nothing passes a logger set to OFF.
	 */
	public boolean isLoggable(Level level) {
		Level limit = this.level;
		if (limit == null) {
			return true;
		}
		return limit != Level.OFF && level.intValue() >= limit.intValue();
	}

	public void addHandler(Handler handler) {
		if (handler == null) {
			throw new NullPointerException("handler");
		}
		handlers.add(handler);
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public Handler[] getHandlers() {
		return handlers.toArray(new Handler[0]);
	}

	/**
	 * Kept for callers written against java.util.logging; there are no parent handlers here.
	 */
	public void setUseParentHandlers(boolean useParentHandlers) {
	}

	public void log(Level level, String msg) {
		log(level, msg, null);
	}

	public void log(Level level, String msg, Throwable thrown) {
		if (!isLoggable(level) || handlers.isEmpty()) {
			return;
		}
		LogRecord record = new LogRecord(level, msg, thrown);
		for (Handler handler : handlers) {
			handler.publish(record);
		}
	}

	public void severe(String msg) {
		log(Level.SEVERE, msg);
	}

	public void warning(String msg) {
		log(Level.WARNING, msg);
	}

	public void info(String msg) {
		log(Level.INFO, msg);
	}

	public void config(String msg) {
		log(Level.CONFIG, msg);
	}

	public void fine(String msg) {
		log(Level.FINE, msg);
	}
}
