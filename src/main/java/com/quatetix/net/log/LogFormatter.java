package com.quatetix.net.log;

import com.quatetix.net.log.logging.Formatter;
import com.quatetix.net.log.logging.LogRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One line per record: "yyyy-MM-dd HH:mm:ss.SSS [LEVEL] [thread] message", followed by the stack
 * trace when the record carries a throwable.
 */
public class LogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		sb.append(" [").append(record.getLevel()).append("] [").append(record.getThreadName()).append("] ");
		sb.append(record.getMessage()).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.flush();
			sb.append(sw);
		}
		return sb.toString();
	}
}
