package com.quatetix.devicev4.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads an ini text (UTF-8): "[section]" lines and "key=value" lines. Section and key names are
 * case-insensitive; the value is what follows the first '=', trimmed. Lines starting with ';' or
 * '#' are comments. When a key repeats in a section, the first one counts.
 */
public class JIniFile {

	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	/**
	 * Reads the whole stream; the caller closes it. A read error keeps what was read so far.
	 */
	public JIniFile(InputStream in) {
		if (in == null) {
			return;
		}
		String section = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
					line = line.substring(1).trim();
				}
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = key(line.substring(1, line.length() - 1));
					continue;
				}
				int eq = line.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				Map<String, String> values = sections.get(section);
				if (values == null) {
					values = new HashMap<String, String>();
					sections.put(section, values);
				}
				String name = key(line.substring(0, eq));
				if (!values.containsKey(name)) {
					values.put(name, line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			// keep the entries read before the error
		}
	}

	private static String key(String name) {
		return name.trim().toLowerCase(Locale.ROOT);
	}

	/**
	 * The value, or defaultValue when the section or key is missing or the value is empty.
	 */
	public String ReadString(String section, String key, String defaultValue) {
		Map<String, String> values = sections.get(key(section));
		String value = values == null ? null : values.get(key(key));
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	/**
	 * The value read with Integer.decode (so "0x01000000" and "-1" work), or defaultValue when it
	 * is missing or not an integer.
	 */
	public int ReadInteger(String section, String key, int defaultValue) {
		String value = ReadString(section, key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.decode(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
