/*
 * Offers static helpers that read text files into a single string. The server-file helper joins a
 * directory and a file name, checks that the file exists, then reads every line and rejoins them.
 */
package com.quatetix.sdk.core.gm.gays.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.stream.Collectors;

public class FileUtil {
    public static String readClasspathFile(String path, String fileName) throws IOException {
        String realPath = null;
        return realPath;
    }

    public static String readServerFile(String path, String fileName) throws IOException {
        String realPath = Paths.get(path, fileName).toString();
        File file = new File(realPath);
        // Checking first makes a missing file fail with the joined path as the exception message
        // before any reader is opened.
        if (!file.exists()) {
            throw new FileNotFoundException(realPath);
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // FileReader decodes with the platform default charset. lines() drops every line
            // terminator, so "a\r\nb\n" returns "a\nb".
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }

}
