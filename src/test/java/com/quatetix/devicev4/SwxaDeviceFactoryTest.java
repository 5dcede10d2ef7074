package com.quatetix.devicev4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.api.CryptoException;
import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.bean.HSMInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * Every way of opening the device, each against the HSM stand-in.
 */
public class SwxaDeviceFactoryTest {

	private static final String FACTORY = "com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static HSMStandIn hsm;
	private static File ini;

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HSMStandIn(0, "pw");
		hsm.start();
		ini = tmp.newFile("swsds.ini");
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=1\nlogfile=factory-test.log\n[ConnectionPool]\npoolsize=2\n"
					+ "[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n[HSM100]\nip=127.0.0.1\nport=" + hsm.getPort()
					+ "\npasswd=wrong\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		hsm.close();
		new File("factory-test.log").delete();
	}

	@After
	public void release() {
		SwxaDeviceFactory.releaseInstance();
	}

	/**
	 * A 24-byte random request answered in full shows the device is logged in and working.
	 */
	private static void works(ISDSCrypto crypto) throws CryptoException {
		assertEquals(24, crypto.generateRandom(24).length);
	}

	@Test
	public void opensFromFileStreamAndHsmInfoAndReleases() throws Exception {
		// The "pw" given here replaces the file's wrong password, so this opening logs in.
		ISDSCrypto crypto = SwxaDeviceFactory.getInstance(FACTORY, ini.getPath(), "pw", null, null);
		works(crypto);
		// getInstance() with no arguments must return the instance already open, which is why
		// releaseInstance() comes before each different opening below.
		assertSame("one device until released", crypto, SwxaDeviceFactory.getInstance());
		SwxaDeviceFactory.releaseInstance();

		try (InputStream in = new FileInputStream(ini)) {
			try {
				// Opened from a stream, the device uses the file's own password, so login must
				// fail with CryptoException.
				SwxaDeviceFactory.getInstance(in);
				fail("the file's wrong password logged in");
			} catch (CryptoException expected) {
			}
		}

		// An HSMInfo built in code replaces the ini file; its last three values repeat the file's
		// 5, 10 and 30.
		HSMInfo info = new HSMInfo(1, "127.0.0.1", hsm.getPort(), "pw", 5, 10, 30);
		ISDSCrypto byInfo = SwxaDeviceFactory.getInstance(info, 2);
		works(byInfo);
		assertNotSame(crypto, byInfo);
		SwxaDeviceFactory.releaseInstance();

		// The list form is opened only after the release, since getInstance() keeps a single
		// instance until then.
		works(SwxaDeviceFactory.getInstance(Arrays.asList(info), 1));
	}

	@Test
	public void unknownFactoryAndMissingFileAreRefused() {
		try {
			// A factory class name that cannot be found and a path to a file that does not exist
			// must each raise CryptoException.
			SwxaDeviceFactory.getInstance("no.such.Factory");
			fail();
		} catch (CryptoException expected) {
		}
		try {
			SwxaDeviceFactory.getInstance(FACTORY, new File(tmp.getRoot(), "none.ini").getPath());
			fail();
		} catch (CryptoException expected) {
		}
	}
}
