/*
 * Checks the SDK's crash handling. After initialize, the default uncaught-exception handler writes
 * a log file into a "crash" directory and hands the throwable on to the handler that was there
 * before. The next initialize sends that log as Auth/crash and deletes the file.
 */
package com.garrezo.minisdk.internal.crash;

import android.app.Application;
import android.os.Environment;

import com.garrezo.minisdk.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    /**
     * Captured when the test object is created and restored in tearDown, so the handlers installed
     * here do not outlive the test.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void crashLeavesLogThatTheNextStartSendsAndDeletes() throws Exception {
        final AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Installed before initialize, so the SDK's handler finds this one and hands the exception
        // on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        Backend.reset();
        Backend.initialize();

        Throwable crash = new IllegalStateException("game crashed here");
        // Calls the installed handler directly, so no thread actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn.get());
        Application app = RuntimeEnvironment.getApplication();
        // The crash directory sits beside the app's external Download directory, under the same
        // parent.
        final File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getParentFile(), "crash");
        assertEquals(1, dir.listFiles().length);

        int mark = Backend.mark();
        // A second reset and initialize act as the next start, which sends the stored log and
        // deletes it.
        Backend.reset();
        Backend.initialize();
        Backend.await(() -> dir.listFiles().length == 0);
        assertEquals(1, Backend.requests("Auth/crash", mark).size());
        assertTrue(Backend.requests("Auth/crash", mark).get(0).contains("game crashed here"));
    }
}
