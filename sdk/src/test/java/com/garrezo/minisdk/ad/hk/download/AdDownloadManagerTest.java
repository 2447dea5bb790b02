package com.garrezo.minisdk.ad.hk.download;

import com.garrezo.minisdk.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    private final AtomicReference<String> result = new AtomicReference<>();
    private File file;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video");
    }

    private void download() throws Exception {
        AdDownloadManager.getInstance().downloadAdVideo(Backend.SERVER.getUrl() + "video.mp4", file, new DownloadCallback() {
            @Override
            public void onError() {
                result.set("error");
            }

            @Override
            public void onSucceed() {
                result.set("done");
            }
        });
        Backend.await(() -> result.get() != null);
    }

    @Test
    public void fileEqualsServedBytes() throws Exception {
        int mark = Backend.mark();
        download();
        assertEquals("done", result.get());
        assertArrayEquals(Backend.SERVER.getVideo(), Files.readAllBytes(file.toPath()));
        assertEquals(4, Backend.requests("video.mp4", mark).size());
    }

    @Test
    public void brokenRangeGivesErrorAndRemovesPartialFile() throws Exception {
        Backend.SERVER.setFailRanges(true);
        download();
        assertEquals("error", result.get());
        assertFalse(file.exists());
    }
}
