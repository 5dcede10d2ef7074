package com.quatetix.devicev4.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.devicev4.SwxaDeviceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * The RSA and SM2 menu entries of the test console against the HSM stand-in.
 */
public class MainRsaSm2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void internalPairsAreMadeUsedAndShownInKeyStatus() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (HSMStandIn hsm = new HSMStandIn(0, "pw")) {
			hsm.start();
			File ini = tmp.newFile("swsds.ini");
			try (FileOutputStream file = new FileOutputStream(ini)) {
				file.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[Timeout]\nheartbeat=60\n[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort()
						+ "\npasswd=pw\n").getBytes(StandardCharsets.UTF_8));
			}
			// Each string is one answer line, which typed hands out one per read; the final 0
			// leaves the menu.
			System.setIn(MainTest.typed("21", "2", "1", "21", "101", "1", "27", "2", "1", "11", "3", "2", "1024", "16", "3", "2",
					"", "15", "3", "2", "", "3", "3", "3", "4", "0"));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			Main.main(new String[] { "quatetix", "default", ini.getPath() });
		} finally {
			System.setIn(in);
			System.setOut(out);
			SwxaDeviceFactory.releaseInstance();
		}
		String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of success messages; exactly one means only one SM2 generation succeeded.
		assertEquals("index 101 is refused", 1, text.split("生成内部SM2密钥对成功", -1).length - 1);
		assertTrue(text, text.contains("-->Type[1]_Key_flag:true"));
		assertTrue(text, text.contains("生成内部RSA密钥对成功") && text.contains("-->Type[2]_public_Out:"));
		// The regex matches any printed input whose first byte is not 00, and it must not match;
		// three pieces around _private_Out: mean exactly two private outputs were printed.
		assertTrue("15 and 16 clear the first byte and end", !text.matches("(?s).*数据长度\\[\\d+\\]:Input:\\s+(?!00).*") && text.split("_private_Out:").length == 3);
		// These are rows of the key status tables for key index 0001, showing 0256 and 1024 in
		// their columns.
		assertTrue(text, text.contains("0001 | 0000  0000  0256  0000"));
		assertTrue(text, text.contains("0001 | 0000  0000  0000  0000  0000  1024"));
	}
}
