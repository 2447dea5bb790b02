/*
 * Reads a channel string stored at the end of the installed APK file, falling back to "1" when
 * none is found. The APK path comes from the Context's application info through reflection. The
 * file tail is then parsed backwards: five magic bytes at the very end, a two-byte little-endian
 * length before them, and that many UTF-8 bytes before the length. A found value is cached in a
 * static field, and after one failed read later calls return the default without opening the file
 * again.
 */
package com.garrezo.minisdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ApkChannelReader {

    private static final String DEFAULT_VALUE = "1";
    private static String cachedValue;
    /**
     * Set after the first file read so that a failed lookup is not retried; a successful one is
     * served from cachedValue instead.
     */
    private static boolean lookupDone;

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {

        // The cache is checked before the null context, so once a channel is cached it is returned
        // even when the context is null.
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        }

        if (context == null) {
            return DEFAULT_VALUE;
        }

        if (lookupDone && cachedValue == null) {
            return DEFAULT_VALUE;
        }

        // Any exception during lookup is printed and becomes null, which leads to the default.
        String value = readChannelComment(context);
        lookupDone = true;

        if (value != null) {
            return cachedValue = value;
        }

        return DEFAULT_VALUE;
    }

    private static String readChannelComment(Context context) {
        String channel = null;
        try {
            String sourceDir = ZipCommentReader.getSourcePath(context);
            channel = ZipCommentReader.readComment(new File(sourceDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    private static class ZipCommentReader {

        /**
         * These must be the last bytes of the file; matchesMagic compares them one by one.
         */
        private static final byte[] magicBytes = {'!', 'Z', 'X', 'K', '!'};
        private static final int lengthFieldSize = 2;

        static String readComment(File apkFile) throws IOException {
            RandomAccessFile randomAccessFile = null;
            String comment = null;
            try {
                randomAccessFile = new RandomAccessFile(apkFile, "r");
                final long fileLength = randomAccessFile.length();
                byte[] magicBuffer = new byte[magicBytes.length];

                // Example: in a 1000-byte file the magic is read from offset 995 and the length
                // field from 993, and a length of 8 places the content at offsets 985 to 992.
                long startPos = fileLength - magicBuffer.length;
                randomAccessFile.seek(startPos);

                randomAccessFile.readFully(magicBuffer);
                if (!matchesMagic(magicBuffer)) {
                    throw new ZipCommentException("Zip comment magic bytes not found");
                }

                startPos -= lengthFieldSize;
                randomAccessFile.seek(startPos);
                // The length is a signed short, so values above 32767 read as negative and are
                // rejected along with zero.
                short contentLength = readLittleEndianShort(randomAccessFile);
                if (contentLength <= 0) {
                    throw new ZipCommentException("Zip comment content not found");
                }

                startPos -= contentLength;
                // A file shorter than the magic, or a length reaching back past the start of the
                // file, makes seek fail with an IOException, which getChannel turns into the
                // default.
                randomAccessFile.seek(startPos);
                byte[] contentBuffer = new byte[contentLength];
                randomAccessFile.readFully(contentBuffer);
                comment = new String(contentBuffer, "utf-8");

            } finally {
                // The file is closed on every path, including when the checks above throw.
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            }

            return comment;
        }

        /**
         * Tries publicSourceDir, then sourceDir, then getPackageCodePath(), each only when the one
         * before gave null; any reflective lookup failure surfaces as one of the declared
         * exceptions.
         */
        static String getSourcePath(Object context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            String sourcePath = null;
            Class<?> contextClass = Class.forName("android.content.Context");
            Class<?> applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");

            Method method = contextClass.getMethod("getApplicationInfo");
            Object applicationInfo = method.invoke(context);

            Field publicSourceDirField = applicationInfoClass.getField("publicSourceDir");
            sourcePath = (String) publicSourceDirField.get(applicationInfo);

            if (sourcePath == null) {
                Field sourceDirField = applicationInfoClass.getField("sourceDir");
                sourcePath = (String) sourceDirField.get(applicationInfo);
            }

            if (sourcePath == null) {
                method = contextClass.getMethod("getPackageCodePath");
                sourcePath = (String) method.invoke(context);
            }

            return sourcePath;
        }

        private static short readLittleEndianShort(DataInput is) throws IOException {
            byte[] buffer = new byte[lengthFieldSize];
            is.readFully(buffer);

            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Example: bytes 0x08, 0x00 give 8, because the low byte comes first.
            return byteBuffer.getShort(0);
        }

        private static boolean matchesMagic(byte[] buffer) {
            if (buffer.length != magicBytes.length) {
                return false;
            }
            for (int i = 0; i < magicBytes.length; i++) {
                if (buffer[i] != magicBytes[i]) {
                    return false;
                }
            }
            return true;
        }

    }

    static class ZipCommentException extends IOException {

        ZipCommentException(String message) {
            super(message);
        }

    }

}
