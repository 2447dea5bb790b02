/*
 * Reads a whole file as UTF-8 text in 4096-character chunks. On any I/O failure it prints the
 * stack trace and returns null.
 */
package com.garrezo.minisdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class FileUtils {

    /**
     * The file's UTF-8 text, or null when it can't be read.
     */
    public static String readText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            // read returns -1 only at the end of the file, so every chunk before that is appended.
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // When the file fails to open, in is still null and closeQuietly skips it; otherwise
            // closing the stream releases what the reader reads from.
            IoUtils.closeQuietly(in);
        }
    }
}
