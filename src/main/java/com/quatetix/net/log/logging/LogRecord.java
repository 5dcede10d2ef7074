package com.quatetix.net.log.logging;

/**
 * One log event. Time and thread name are taken when the record is made, in the logging thread.
 */
public class LogRecord {

	private final Level level;
	private final String message;
	private final Throwable thrown;
	private final long millis;
	private final String threadName;

	public LogRecord(Level level, String message, Throwable thrown) {
		this.level = level;
		this.message = message;
		this.thrown = thrown;
		this.millis = System.currentTimeMillis();
		this.threadName = Thread.currentThread().getName();
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The throwable given with the record, or null.
	 */
	public Throwable getThrown() {
		return thrown;
	}

	public long getMillis() {
		return millis;
	}

	public String getThreadName() {
		return threadName;
	}
}
