package com.quatetix.net.log.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes records (UTF-8) to one file and rotates it by size: when a record would take the file
 * past limitBytes, path.(count-2) becomes path.(count-1) (the oldest is dropped), ..., path becomes
 * path.1, and a new path is started. A limit of 0 or less means no limit. Each record is flushed.
 */
public class FileHandler extends Handler {

	private final String path;
	private final long limit;
	private final int count;
	private OutputStream out;
	private long written;

	/**
	 * Opens path (appending to it when append is true); the parent directory must exist.
	 */
	public FileHandler(String path, int limitBytes, int count, boolean append) throws IOException {
		if (path == null || path.length() == 0) {
			throw new IllegalArgumentException("Empty log file path");
		}
		if (count < 1) {
			throw new IllegalArgumentException("count should be at least 1: " + count);
		}
		this.path = path;
		this.limit = limitBytes;
		this.count = count;
		File file = new File(path);
		this.written = append && file.isFile() ? file.length() : 0;
		this.out = new FileOutputStream(file, append);
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (out == null || !isLoggable(record)) {
			return;
		}
		byte[] data = formatRecord(record).getBytes(StandardCharsets.UTF_8);
		try {
			if (limit > 0 && written > 0 && written + data.length > limit) {
				rotate();
			}
			out.write(data);
			out.flush();
			written += data.length;
		} catch (IOException e) {
			// A logging failure must not break the caller; it is reported on stderr.
			System.err.println("FileHandler: cannot write " + path + ": " + e);
		}
	}

	private void rotate() throws IOException {
		out.close();
		out = null;
		for (int i = count - 2; i >= 0; i--) {
			File from = new File(i == 0 ? path : path + "." + i);
			if (!from.exists()) {
				continue;
			}
			File to = new File(path + "." + (i + 1));
			to.delete();
			from.renameTo(to);
		}
		// With count 1 (or a failed rename) the current file is simply started again.
		out = new FileOutputStream(path, false);
		written = 0;
	}

	@Override
	public synchronized void flush() {
		if (out != null) {
			try {
				out.flush();
			} catch (IOException e) {
				System.err.println("FileHandler: cannot flush " + path + ": " + e);
			}
		}
	}

	/**
	 * Closes the file; later records are ignored.
	 */
	@Override
	public synchronized void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				System.err.println("FileHandler: cannot close " + path + ": " + e);
			}
			out = null;
		}
	}
}
