package com.quatetix.net.log.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Receives records from a logger. A handler passes records at or above its level (ALL until set);
 * without a formatter it writes "LEVEL: message" and the stack trace.
 */
public abstract class Handler {

	private static final Formatter PLAIN = new Formatter() {
		@Override
		public String format(LogRecord record) {
			StringBuilder sb = new StringBuilder();
			sb.append(record.getLevel()).append(": ").append(record.getMessage()).append(System.lineSeparator());
			if (record.getThrown() != null) {
				StringWriter sw = new StringWriter();
				record.getThrown().printStackTrace(new PrintWriter(sw));
				sb.append(sw);
			}
			return sb.toString();
		}
	};

	private volatile Level level = Level.ALL;
	private volatile Formatter formatter;

	public abstract void publish(LogRecord record);

	public abstract void flush();

	public abstract void close();

	public void setLevel(Level level) {
		if (level == null) {
			throw new NullPointerException("level");
		}
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	public void setFormatter(Formatter formatter) {
		if (formatter == null) {
			throw new NullPointerException("formatter");
		}
		this.formatter = formatter;
	}

	public Formatter getFormatter() {
		return formatter;
	}

	/**
	 * True when the record's level reaches this handler's level and the handler is not OFF.
	 */
	public boolean isLoggable(LogRecord record) {
		int limit = level.intValue();
		return record != null && limit != Level.OFF.intValue() && record.getLevel().intValue() >= limit;
	}

	/**
	 * The record formatted with this handler's formatter, or with the plain one if none is set.
	 */
	protected String formatRecord(LogRecord record) {
		Formatter f = formatter;
		return (f == null ? PLAIN : f).format(record);
	}
}
