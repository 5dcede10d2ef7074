/*
 * Loads a small INI text from memory and checks what ReadString and ReadInteger return for
 * mixed-case names, padded values, comment lines, absent sections, values containing '=',
 * non-numeric, empty and hex integers, and a key given twice.
 */
package com.quatetix.devicev4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class JIniFileTest {

	/**
	 * Each line tests one rule: the trailing space after CMD, the '=' inside the log path, the
	 * empty count and the repeated port under HSM1.
	 */
	private static final String INI = "; top comment\n"
			+ "[Device]\n"
			+ "Device = CMD \n"
			+ "# gm0018=1\n"
			+ "[errorlog]\n"
			+ "logfile=/var/log/a=b.log\n"
			+ "level=x5\n"
			+ "count=\n"
			+ "[HSM1]\n"
			+ "ip=127.0.0.1\n"
			+ "protocol=0x01000000\n"
			+ "port=8008\n"
			+ "port=9000\n";

	@Test
	public void readsSectionsKeysAndDefaults() {
		JIniFile ini = new JIniFile(new ByteArrayInputStream(INI.getBytes(StandardCharsets.UTF_8)));
		// names ignore case, values are trimmed
		assertEquals("CMD", ini.ReadString("device", "DEVICE", null));
		// commented key and missing section give the default
		assertNull(ini.ReadString("Device", "gm0018", null));
		assertEquals("d", ini.ReadString("SSL", "ssl", "d"));
		// value is everything after the first '='
		assertEquals("/var/log/a=b.log", ini.ReadString("ErrorLog", "logfile", null));
		// bad and empty integers give the default
		assertEquals(1, ini.ReadInteger("ErrorLog", "level", 1));
		assertEquals(10, ini.ReadInteger("ErrorLog", "count", 10));
		assertEquals(0x01000000, ini.ReadInteger("HSM1", "protocol", 0));
		// With port given twice, the lookup returns the first value, 8008, not 9000.
		assertEquals(8008, ini.ReadInteger("HSM1", "port", 0));
		assertEquals(7, ini.ReadInteger("HSM2", "port", 7));
		assertEquals("127.0.0.1", ini.ReadString("hsm1", "ip", null));
	}
}
