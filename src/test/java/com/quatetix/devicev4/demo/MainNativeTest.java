package com.quatetix.devicev4.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test console on the native backends' plain stand-in libraries, which stubs/native/build.sh
 * builds into target/native/. Each backend runs in a JVM of its own, since the factory holds one
 * device per JVM.
 */
public class MainNativeTest {

	private static final File NATIVE = new File("target/native");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** In the child JVM: the console with the ini args[0], typed the other arguments one line per read. */
	public static void main(String[] args) throws Exception {
		System.setIn(MainTest.typed(Arrays.copyOfRange(args, 1, args.length)));
		Main.main(new String[] { "quatetix", "default", args[0] });
	}

	/** What the console printed on the device of these [Device] lines; it must end by itself. */
	private String console(String device, String... lines) throws Exception {
		return console(0, device, lines);
	}

	/** The same, ending with this exit status. */
	private String console(int exit, String device, String... lines) throws Exception {
		File ini = tmp.newFile();
		File printed = tmp.newFile();
		Files.write(ini.toPath(), ("[Device]\n" + device + "\n[ErrorLog]\nlevel=0\n").getBytes(StandardCharsets.UTF_8));
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + NATIVE.getAbsolutePath(),
				"-Djna.library.path=" + NATIVE.getAbsolutePath(), MainNativeTest.class.getName(), ini.getPath()));
		command.addAll(Arrays.asList(lines));
		Process child = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(printed).start();
		child.getOutputStream().close();
		boolean ended = child.waitFor(60, TimeUnit.SECONDS);
		child.destroy();
		String text = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, ended && child.exitValue() == exit);
		return text;
	}

	@Test
	public void eachBackendRunsOnItsStandIn() throws Exception {
		assertEquals(0, new ProcessBuilder("stubs/native/build.sh").inheritIO().start().waitFor());
		String[] lines = { "1", "2", "16", "13", "1", "1", "0" };
		String lib = console("device=LIB", lines);
		String jna = console("device=LIB\nlibjna0018path=" + new File(NATIVE, "libsdf0018.so").getAbsolutePath(), lines);
		for (String text : new String[] { lib, jna }) {
			assertTrue(text, text.contains("DeviceName: SDF stand-in"));
			assertTrue(text, text.matches("(?s).*-->Random:\\s+(\\p{XDigit}{2} ){15}\\p{XDigit}{2}\\s.*"));
			assertTrue(text, text.contains(
					"CryptoException: SDF_ExportSignPublicKey_RSA return error [SDR_NOTSUPPORT(0x01000002)]"));
		}
		assertTrue(lib, lib.contains("sds.lib.LIBCrypto001RSA.getRSAPublicKey"));
		assertTrue(jna, jna.contains("sds.lib_jna.LIBJNA0018Crypto001RSA.getRSAPublicKey"));
		// the menu comes only after initCrypto, which throws when the PIN is refused
		String skf = console("device=SKF", "0");
		assertTrue(skf, skf.trim().endsWith("选择测试：[1]:"));
		// the token's PIN is a setting: another one is refused
		String refused = console(1, "device=SKF\npin=87654321", "0");
		assertTrue(refused, refused.contains("Fail to verify pin"));
	}
}
