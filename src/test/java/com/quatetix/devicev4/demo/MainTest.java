package com.quatetix.devicev4.demo;

import static org.junit.Assert.assertTrue;

import com.quatetix.devicev4.SwxaDeviceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import stub.hsm.HSMStandIn;

/**
 * The test console as a user runs it from the project root: swsds.ini there points at the HSM
 * stand-in on port 8008.
 */
public class MainTest {

	/** Hands out one line per read, as a terminal does. */
	static InputStream typed(final String... lines) {
		// Each read returns at most the rest of the current line with a newline appended, so a
		// reader that fills a buffer still gets one answer per read.
		return new InputStream() {
			private int line;
			private byte[] current = new byte[0];
			private int pos;

			@Override
			public int read() {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0];
			}

			@Override
			public int read(byte[] b, int off, int len) {
				// A fresh line is loaded only once the current one is used up, and -1 comes only
				// after the last line. An empty answer still yields "\n", so a read never returns
				// 0.
				if (pos == current.length) {
					if (line == lines.length) {
						return -1;
					}
					current = (lines[line++] + "\n").getBytes(StandardCharsets.UTF_8);
					pos = 0;
				}
				// A request shorter than the line splits it: "16\n" read with len 2 gives "16",
				// then "\n" on the next call.
				int n = Math.min(len, current.length - pos);
				System.arraycopy(current, pos, b, off, n);
				pos += n;
				return n;
			}
		};
	}

	/** Main on the stand-in from the root swsds.ini, answering from in; returns what it printed. */
	private static String run(InputStream answers) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try (HSMStandIn hsm = new HSMStandIn(8008, "11111111")) {
			hsm.start();
			System.setIn(answers);
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			// No ini path is passed, unlike the other console tests.
			Main.main(new String[] { "quatetix", "default" });
		} catch (IllegalStateException endOfInput) {
			// System.out is still the capture here, so the end-of-input message lands at the end
			// of the returned text.
			System.out.println(endOfInput.getMessage());
		} finally {
			System.setIn(in);
			System.setOut(out);
			SwxaDeviceFactory.releaseInstance();
		}
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void menuAnswersDeviceInfoRandomKeyStatusAndExit() throws Exception {
		// The 0 answer for the random length is refused and asked again, and 16 is then accepted.
		String text = run(typed("1", "2", "0", "16", "3", "4", "0"));
		assertTrue(text, text.contains("DeviceName: HSM stand-in"));
		assertTrue("length 0 is asked again, 16 bytes are printed", text.matches("(?s).*-->Random:\\s+(\\p{XDigit}{2} ){15}\\p{XDigit}{2}\\s.*"));
		assertTrue(text, text.contains("4 算法密钥状态如下") && text.contains("0191 | "));
		assertTrue("the menu ends at 0", text.trim().endsWith("选择测试：[1]:"));
	}

	@Test(timeout = 60000)
	public void pipedAnswersAllArriveAndTheEndOfInputEndsTheMenu() throws Exception {
		// Unlike typed, this stream can hand over all its bytes in one read; after 2 and 16 the
		// input ends.
		String text = run(new ByteArrayInputStream("2\n16\n".getBytes(StandardCharsets.UTF_8)));
		assertTrue(text, text.matches("(?s).*-->Random:\\s+(\\p{XDigit}{2} ){15}\\p{XDigit}{2}\\s.*"));
		assertTrue(text, text.trim().endsWith("标准输入已关闭"));
	}
}
