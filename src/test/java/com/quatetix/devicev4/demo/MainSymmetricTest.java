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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.hsm.HSMStandIn;

/**
 * The console's symmetric-key, cipher and PBKDF2 menus against the HSM stand-in.
 */
public class MainSymmetricTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Finds the first occurrence of after, then takes the run of two-digit hex groups that follows
	 * it and joins them with whitespace removed. For example, "-->decOut:\n 0A 1B \n" yields
	 * "0A1B". When the label is absent or no hex follows, the result is "".
	 */
	private static String hex(String text, String after) {
		Matcher m = Pattern.compile(Pattern.quote(after) + "\\s+((\\p{XDigit}{2}\\s+)+)").matcher(text);
		return m.find() ? m.group(1).replaceAll("\\s", "") : "";
	}

	@Test
	public void generatedKeyEncryptsAndDecryptsAndPbkdf2MatchesJdk() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (HSMStandIn hsm = new HSMStandIn(0, "11111111")) {
			hsm.start();
			File ini = tmp.newFile("swsds.ini");
			try (FileOutputStream file = new FileOutputStream(ini)) {
				file.write(("[Device]\ndevice=CMD\n[ErrorLog]\nlevel=0\n[Timeout]\nconnect=5\nservice=10\nheartbeat=30\n"
						+ "[HSM1]\nip=127.0.0.1\nport=" + hsm.getPort() + "\npasswd=11111111\n").getBytes(StandardCharsets.UTF_8));
			}
			System.setIn(MainTest.typed("31", "3", "16", "33", "2002", "3", "48", "16", "33", "2002", "4", "48", "16",
					"71", "3", "1000", "32", "pässwörd", "salt", "0"));
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// Error output goes to the same capture, so the SDR_KEYNOTEXIST line is part of the
			// checked text.
			System.setErr(System.out);
			Main.main(new String[] { "quatetix", "default", ini.getPath() });
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
			SwxaDeviceFactory.releaseInstance();
		}
		String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("生成内部对称密钥成功"));
		// 96 hex digits are 48 bytes of input data.
		assertEquals(96, hex(text, "inputData:").length());
		// Only the first inputData and the first decOut are compared, so the data decrypted with
		// the stored key must equal the data given to it.
		assertEquals(hex(text, "inputData:"), hex(text, "-->decOut:"));
		assertTrue("no key at index 4", text.contains("Inner key(4)(SGD_SM4_CBC)encrypt error: SDR_KEYNOTEXIST"));
		// The same password, salt, 1000 iterations and a 256-bit (32-byte) length that the script
		// types; the console prints its key as upper-case hex.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("pässwörd".toCharArray(), "salt".getBytes(), 1000, 256)).getEncoded();
		assertEquals(Hex.toHexString(key).toUpperCase(), hex(text, "-->PBKDF2Key:"));
	}
}
