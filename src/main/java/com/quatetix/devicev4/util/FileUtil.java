/*
 * Reads and writes whole files as byte arrays, logging failures through the shared crypto logger
 * instead of throwing.
 */
package com.quatetix.devicev4.util;

import com.quatetix.devicev4.log.CryptoLogger;
import com.quatetix.net.log.logging.Level;
import com.quatetix.net.log.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
	private static Logger logger = CryptoLogger.logger;
	
	/**
	 * Returns null when the name has no directory part, e.g. "a.bin".
	 */
	public static String getFileDirectory(String filename){
		File file = new File(filename);
		return file.getParent();
	}
	
	public static byte[] readData(String fileName) {
		FileInputStream rFile = null;
		try {
			rFile = new FileInputStream(fileName);
			// The buffer is sized from available() and filled by a single read; any exception is
			// logged and null is returned, so callers must check for null.
			byte[] data = new byte[rFile.available()];
			rFile.read(data);
			return data;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Store file error:" + e.getMessage());
		} finally {
			if (rFile != null) {
				try {
					rFile.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	public static void writeData(String fileName, byte[] data) {
		FileOutputStream wFile = null;
		try {
			// Creates or overwrites the file; failures are only logged, so the caller gets no sign
			// that the write failed.
			wFile = new FileOutputStream(fileName);
			wFile.write(data);
			wFile.flush();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Store file error:" + e.getMessage());
		} finally {
			if (wFile != null) {
				try {
					wFile.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
