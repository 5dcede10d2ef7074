package com.quatetix.net.log.logging;

import java.io.PrintStream;

/**
 * Writes records to System.err (the stream current at publish time).
 */
public class ConsoleHandler extends Handler {

	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		PrintStream err = System.err;
		err.print(formatRecord(record));
		err.flush();
	}

	@Override
	public void flush() {
		System.err.flush();
	}

	/**
	 * Flushes only; System.err stays open.
	 */
	@Override
	public void close() {
		flush();
	}
}
