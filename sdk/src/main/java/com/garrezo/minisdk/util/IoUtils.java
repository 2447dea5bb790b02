/*
 * Closes each given resource, skipping nulls and ignoring IOException, so one failing close does
 * not stop the rest.
 */
package com.garrezo.minisdk.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
