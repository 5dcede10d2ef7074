package com.quatetix.devicev4.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

/**
 * Finds where a class was loaded from.
 */
public class JarUtil {

	private final Class<?> clazz;

	public JarUtil(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * The absolute directory of the jar holding the class, or the classes directory itself; "." when
	 * the location is unknown. No trailing separator.
	 */
	public String getJarPath() {
		CodeSource source = clazz.getProtectionDomain().getCodeSource();
		URL location = source == null ? null : source.getLocation();
		if (location == null) {
			return ".";
		}
		File file;
		try {
			file = new File(location.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			file = new File(location.getPath());
		}
		File dir = file.isDirectory() ? file : file.getParentFile();
		return dir == null ? "." : dir.getAbsolutePath();
	}
}
