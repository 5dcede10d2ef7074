package com.quatetix.devicev4.crypto_hsm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.devicev4.SwxaDeviceFactory;
import com.quatetix.devicev4.api.CryptoException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The factory creates the class of each [Device] setting and starts it. The vendor libraries are
 * not on this machine, so each native device stops in its own initCrypto for want of them.
 */
public class SDSCryptoFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void release() {
		SwxaDeviceFactory.releaseInstance();
	}

	/** The stack trace of what opening a device with these [Device] lines throws. */
	private String failure(String device) throws Exception {
		File ini = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(ini)) {
			out.write(("[Device]\n" + device + "\n[ErrorLog]\nlevel=0\n").getBytes(StandardCharsets.UTF_8));
		}
		try {
			SwxaDeviceFactory.getInstance("com.quatetix.devicev4.crypto_hsm.SDSCryptoFactory", ini.getPath());
		} catch (Throwable e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			return trace.toString();
		}
		fail("opened without a vendor library: " + device);
		return null;
	}

	@Test
	public void eachDeviceSettingReachesItsClass() throws Exception {
		String skf = failure("device=SKF");
		assertTrue(skf, skf.contains("sds.SKFCrypto.initCrypto"));
		String jna = failure("device=LIB\nlibjna0018path=" + new File(tmp.getRoot(), "libnone.so").getPath());
		assertTrue(jna, jna.contains("sds.LIBJNA0018Crypto.initCrypto"));
		String jni = failure("device=CARD\nlibjna0018path=");
		assertTrue(jni, jni.contains("sds.LIBCrypto.initCrypto"));
		String sof = failure("device=SOF");
		assertTrue(sof, sof.startsWith(CryptoException.class.getName()) && sof.contains("not supported"));
	}
}
