package com.quatetix.net.log.logging;

/**
 * Turns a record into the text a handler writes, line separator included.
 */
public abstract class Formatter {

	public abstract String format(LogRecord record);
}
