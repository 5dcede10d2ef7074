/*
 * Checks how ConfigFactory turns swsds.ini text or a list of HSMInfo into a Config, and how Config
 * keeps HSM entries by slot. ini() writes the text into a per-test temporary folder. The loading
 * test reads the device, log, pool, timeout and HSM sections, and the other tests expect
 * ConfigException or IllegalArgumentException for bad input.
 */
package com.quatetix.devicev4.crypto_hsm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Always uses the name swsds.ini, and TemporaryFolder.newFile throws if that file already
	 * exists, so a test that calls this more than once must delete the file in between.
	 */
	private File ini(String text) throws IOException {
		File file = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@Test
	public void loadsCmdDeviceLogPoolTimeoutsAndHsmSections() throws Exception {
		File file = ini("[Device]\ndevice=CMD\npackage=5\n"
				+ "[ErrorLog]\nlevel=3\nlogfile=logs/sdk.log\nmaxsize=2\ncount=4\n"
				+ "[ConnectionPool]\npoolsize=3\n"
				+ "[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n"
				+ "[HSM1]\nip=127.0.0.1\nport=9001\npasswd=secret\n"
				+ "[HSM3]\nip=127.0.0.3\n");

		Config config = ConfigFactory.getConfig(file.getPath(), "fromApi", null, null);

		// device=CMD is expected to load as 1.
		assertEquals(1, config.getDevice());
		assertEquals("package above 2 is reset to 2", 2, config.getPackageSize());
		assertEquals(3, config.getLevel());
		// The relative logfile path is resolved against the ini's folder, not the working
		// directory.
		assertEquals(new File(file.getParentFile(), "logs/sdk.log").getPath(), new File(config.getLogFile()).getPath());
		assertTrue("the log file is created beside the ini", new File(config.getLogFile()).exists());
		assertEquals(2, config.getMaxSize());
		assertEquals(4, config.getCount());
		assertEquals(3, config.getPoolSize());

		// The list is indexed by the number in each section name, so the absent [HSM2] leaves slot
		// 2 null.
		assertNull(config.getHsmInfoList().get(2));
		HSMInfo hsm1 = config.getHsmInfoList().get(1);
		assertEquals("127.0.0.1", hsm1.getIp());
		assertEquals(9001, hsm1.getPort());
		assertEquals("the API password wins over the file's", "fromApi", hsm1.getPasswd());
		// The heartbeat and pool size come from the [Timeout] and [ConnectionPool] sections, not
		// from the HSM section.
		assertEquals(30, hsm1.getHeartbeat());
		assertEquals(3, hsm1.getPoolSize());
		HSMInfo hsm3 = config.getHsmInfoList().get(3);
		// [HSM3] gives only an ip, so its port and login protocol are the defaults the test
		// expects.
		assertEquals(8008, hsm3.getPort());
		assertEquals(0x01000000, hsm3.getLoginProtocol());
	}

	@Test
	public void refusesMissingOrUnknownDeviceAndShortHeartbeat() throws Exception {
		// Three texts: no device line, an unknown device name, and device=HSM with connect 10 and
		// a heartbeat equal to the service timeout of 30. Each must raise ConfigException.
		String[] bad = { "[Device]\n", "[Device]\ndevice=XYZ\n",
				"[Device]\ndevice=HSM\n[Timeout]\nconnect=10\nservice=30\nheartbeat=30\n" };
		for (String text : bad) {
			File file = ini(text + "[ErrorLog]\nlevel=0\n");
			try {
				ConfigFactory.getConfig(file.getPath(), null, null, null);
				fail("accepted: " + text);
			} catch (ConfigException expected) {
			}
			// Deleted so that ini() can create swsds.ini again in the next round.
			file.delete();
		}
	}

	@Test
	public void hsmInfoListRefusesDuplicatesAndKeepsSlots() throws Exception {
		HSMInfo a = new HSMInfo(2, "127.0.0.1", 9001, "p", 5, 10, 30);
		HSMInfo b = new HSMInfo(0, "127.0.0.2", 9001, "p", 5, 10, 30);
		Config config = new Config();
		assertTrue(config.addHsmInfo(a));
		// An entry that shares a's ip is rejected even though its port and index differ.
		assertFalse("same ip is not added twice", config.addHsmInfo(new HSMInfo(5, "127.0.0.1", 9002, "p", 5, 10, 30)));
		assertTrue(config.setHsmInfo(b));
		// Slot 1 is the first free slot because a holds slot 2, and setHsmInfo writes that index
		// back into b.
		assertEquals("index 0 takes the first free slot", 1, b.getIndex());
		config.delHsmInfo(2);
		try {
			// Slot 2 is empty after the first delete, so a second delete must throw
			// ConfigException.
			config.delHsmInfo(2);
			fail("an empty slot was deleted");
		} catch (ConfigException expected) {
		}
		try {
			// The second entry repeats a's ip and port, so building a Config from the list must
			// fail.
			ConfigFactory.getConfig(java.util.Arrays.asList(a, new HSMInfo(3, "127.0.0.1", 9001, "q", 1, 1, 5)), 2);
			fail("duplicate HSMs were accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
