/*
 * Drives FileHandler through a named Logger whose formatter writes only the message and a newline,
 * so each record has a known byte size; it then reads the rotated files back to check which
 * records each one kept.
 */
package com.quatetix.net.log.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 10-byte records, limit 25, count 3: each file takes two records, the newest are kept in
	 * path, path.1, path.2 and the older ones are dropped.
	 */
	@Test
	public void rotatesPastTheLimitAndKeepsCountFiles() throws Exception {
		File log = new File(tmp.getRoot(), "t.log");
		FileHandler handler = new FileHandler(log.getPath(), 25, 3, true);
		// Each line is 11 bytes ("record-0xx" plus a newline), so two fit under 25 and a third
		// would make 33. A new file therefore starts every two records, and ten records give five
		// files, of which the three newest remain.
		handler.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				return record.getMessage() + "\n";
			}
		});
		Logger logger = Logger.getLogger("FileHandlerTest");
		logger.addHandler(handler);
		try {
			for (int i = 0; i < 10; i++) {
				logger.info("record-" + i + "xx");
			}
		} finally {
			// Removed in finally because getLogger returns a shared named logger that would
			// otherwise keep this handler.
			logger.removeHandler(handler);
			handler.close();
		}
		assertEquals("record-8xx\nrecord-9xx\n", read(log));
		assertEquals("record-6xx\nrecord-7xx\n", read(new File(log.getPath() + ".1")));
		assertEquals("record-4xx\nrecord-5xx\n", read(new File(log.getPath() + ".2")));
		assertFalse(new File(log.getPath() + ".3").exists());
		// Exactly three entries means nothing but the kept logs is left in the folder after close.
		assertEquals(3, tmp.getRoot().list().length);
		assertTrue(log.length() <= 25);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
