/*
 * Checks AdDownloadManager.downloadAdVideo against Backend's server. A finished download must
 * match the served bytes, several downloads can overlap, and a failure ends in a single onError
 * with no partial file left. Callbacks arrive on other threads and are collected in a synchronized
 * list as "error", "done" or "incomplete".
 */
package com.garrezo.minisdk.ad.hk.download;

import com.garrezo.minisdk.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    /**
     * Synchronized because the download callbacks add to it from threads other than the test
     * thread.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private File file;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");
    }

    /** Starts a download; its result is "error", or "done" or "incomplete" by the file then. */
    private void download(final File target) {
        // onSucceed reads the file at once, so the result reflects the file's contents at the
        // moment success is reported.
        AdDownloadManager.getInstance().downloadAdVideo(Backend.SERVER.getUrl() + "video.mp4", target, new DownloadCallback() {
            @Override
            public void onError() {
                results.add("error");
            }

            @Override
            public void onSucceed() {
                try {
                    results.add(Arrays.equals(Backend.SERVER.getVideo(), Files.readAllBytes(target.toPath())) ? "done" : "incomplete");
                } catch (IOException e) {
                    results.add("incomplete");
                }
            }
        });
    }

    @Test
    public void fileEqualsServedBytes() throws Exception {
        int mark = Backend.mark();
        download(file);
        Backend.await(() -> results.size() == 1);
        assertEquals(Arrays.asList("done"), results);
        assertArrayEquals(Backend.SERVER.getVideo(), Files.readAllBytes(file.toPath()));
        // One whole download makes four requests for video.mp4, counted from the mark.
        assertEquals(4, Backend.requests("video.mp4", mark).size());
    }

    @Test
    public void overlappingDownloadsEachFinishWhole() throws Exception {
        // A 200 ms delay on each range keeps the three downloads running at once; each one writes
        // to its own file, video0 to video2.
        Backend.SERVER.setRangeDelay(200);
        for (int i = 0; i < 3; i++) {
            download(new File(file.getPath() + i));
        }
        Backend.await(() -> results.size() == 3);
        assertEquals(Arrays.asList("done", "done", "done"), results);
    }

    @Test
    public void brokenRangeGivesOneErrorAndRemovesPartialFileAndRefusedRangeAnError() throws Exception {
        // the first range breaks off while the other two are still running
        Backend.SERVER.setFailRanges(true);
        // With broken ranges and a 300 ms delay, the first range fails while the others are still
        // in progress.
        Backend.SERVER.setRangeDelay(300);
        download(file);
        Backend.await(() -> results.size() == 1);
        // The wait is longer than the remaining ranges need, so a second onError or a late
        // onSucceed would show up in results.
        Thread.sleep(800);
        assertEquals(Arrays.asList("error"), results);
        // The partly written file is removed after the failure.
        assertFalse(file.exists());

        results.clear();
        Backend.SERVER.setFailRanges(false);
        // The server now refuses the request outright with 404, which must also end in onError.
        Backend.SERVER.setFailStatus(404);
        download(file);
        Backend.await(() -> !results.isEmpty());
        assertEquals("error", results.get(0));
    }
}
