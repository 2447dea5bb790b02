/*
 * Checks ApkChannelReader.getChannel on made-up APK bytes, together with PercentEncoder. channelOf
 * writes the bytes to a file, points publicSourceDir at it and clears the reader's cached result,
 * so each call reads the file again. The channel is found in the trailing bytes before the "!ZXK!"
 * marker; without that marker the result is "1".
 */
package com.garrezo.minisdk.util;

import android.app.Application;

import com.garrezo.minisdk.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.encoding.PercentEncoder;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChannelAndEncodingTest {

    private String channelOf(byte[] apk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "game.apk");
        Files.write(file.toPath(), apk);
        app.getApplicationInfo().publicSourceDir = file.getPath();
        // Clears both cached fields, because otherwise the first channel found would be returned
        // for every later call.
        Backend.setStatic(ApkChannelReader.class.getName(), "cachedValue", null);
        Backend.setStatic(ApkChannelReader.class.getName(), "lookupDone", false);
        return ApkChannelReader.getChannel(app);
    }

    @Test
    public void channelComesFromTheZipCommentWithTheMagic() throws Exception {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        apk.write("PK zip entries".getBytes(StandardCharsets.UTF_8));
        apk.write("channel_42".getBytes(StandardCharsets.UTF_8));
        // The two bytes 10 and 0 sit between the channel and the marker; 10 equals the length of
        // "channel_42".
        apk.write(new byte[]{10, 0});
        apk.write("!ZXK!".getBytes(StandardCharsets.UTF_8));
        assertEquals("channel_42", channelOf(apk.toByteArray()));

        // Bytes with no marker at the end give the value "1".
        assertEquals("1", channelOf("PK zip entries without a channel".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void percentEncoderEscapesReservedAndKeepsUnreserved() {
        // The space, &, =, / and + are escaped, and é becomes its two UTF-8 bytes, C3 A9. Letters,
        // digits and -._~ stay as they are.
        assertEquals("a%20b%26c%3Dd%2F%2B%C3%A9-._~Z9", PercentEncoder.encode("a b&c=d/+é-._~Z9"));
        // A null input gives an empty string rather than an exception.
        assertEquals("", PercentEncoder.encode(null));
    }
}
