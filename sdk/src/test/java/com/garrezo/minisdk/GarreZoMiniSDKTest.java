/*
 * Drives the GarreZoMiniSDK facade against Backend, whose server records each request it gets.
 * Every test begins from Backend.reset() and then runs one of these flows: initialize and login, a
 * permission result, ad preload, play time, or the exit dialog. Each test waits with Backend.await
 * for work that happens in the background. Requests are counted only from a Backend.mark() taken
 * just before the action, so earlier traffic does not affect the counts. One callback writes its
 * outcome into a shared reference: the user id on success, "failed" otherwise.
 */
package com.garrezo.minisdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrezo.minisdk.internal.Preferences;
import com.garrezo.minisdk.util.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarreZoMiniSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until a callback fires. It is atomic because answers can arrive on another thread
     * while await polls it from the test thread.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    private final ResultCallback<String> callback = new ResultCallback<String>() {
        @Override
        public void onSucceed(String userId) {
            result.set(userId);
        }

        @Override
        public void onFailed() {
            result.set("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Several tests change server settings such as ad frequency and fail status, so each one
        // starts again from Backend.reset().
        Backend.reset();
    }

    /**
     * Given as a string because the class is reached only through Backend.setStatic and
     * Backend.getField.
     */
    private static final String DURATION_STATS = "com.garrezo.minisdk.internal.stats.DurationStats";

    /** Resumes the game as if that was some seconds ago. */
    private static void resumedSecondsAgo(int seconds) throws Exception {
        // onResume runs first and its start time is then overwritten. The next onPause therefore
        // measures the given seconds: with seconds = 3, resumeTimeMillis becomes now minus 3000.
        GarreZoMiniSDK.onResume();
        Backend.setStatic(DURATION_STATS, "resumeTimeMillis", System.currentTimeMillis() - seconds * 1000L);
    }

    @Test
    public void initializeAndOnCreateRefuseNull() {
        try {
            GarreZoMiniSDK.initialize(null);
            fail();
        } catch (NullPointerException e) {
            // The exact message text is part of what is checked, not only the exception type.
            assertEquals("context must not be null.", e.getMessage());
        }
        try {
            GarreZoMiniSDK.onCreate(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("activity must not be null.", e.getMessage());
        }
    }

    @Test
    public void getUniqueUserFailsBeforeInitialize() {
        // The assertion follows without an await, so before initialize the failure must be
        // delivered before getUniqueUser returns.
        GarreZoMiniSDK.getUniqueUser(callback);
        assertEquals("failed", result.get());
    }

    @Test
    public void newUserGetsOneLoginAndItsCapStoredUserLogsIn() throws Exception {
        // The server's ad frequency ends up in preferences as AD_DISPLAY_MAX_LIMIT, which is
        // checked below.
        Backend.SERVER.setAdFreq(4);
        int mark = Backend.mark();
        GarreZoMiniSDK.initialize(app);
        // asked while the new user's login is in flight: answered when it ends
        GarreZoMiniSDK.getUniqueUser(callback);
        Backend.await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("u"));
        List<String> logins = Backend.requests("Auth/getUniqueUser", mark);
        assertEquals(1, logins.size());
        // The recorded request line carries the "(sign ok)" mark, so the request's signature was
        // accepted.
        assertTrue(logins.get(0).endsWith("(sign ok)"));
        Backend.await(() -> Preferences.getInt("AD_DISPLAY_MAX_LIMIT") == 4);

        // the next start finds the stored user and logs it in
        String userId = result.get();
        // A different frequency, 5, proves that the second initialize stored a fresh server answer
        // and did not keep the old 4.
        Backend.SERVER.setAdFreq(5);
        GarreZoMiniSDK.initialize(app);
        Backend.await(() -> Preferences.getInt("AD_DISPLAY_MAX_LIMIT") == 5);
        assertTrue(Backend.requests("Auth/login", mark).get(0).contains("userid=" + userId));
        // Still only one Auth/getUniqueUser request, so the second start logged in the stored id
        // without creating a new user.
        assertEquals(1, Backend.requests("Auth/getUniqueUser", mark).size());
        result.set(null);
        // With a stored, logged-in user the answer comes back before the call returns, with no
        // await needed.
        GarreZoMiniSDK.getUniqueUser(callback);
        assertEquals(userId, result.get());
    }

    @Test
    public void aCallerWaitingOnAFailedLoginIsAnsweredOnce() throws Exception {
        // Status 500 makes the login fail, so every caller waiting on it should get onFailed.
        Backend.SERVER.setFailStatus(500);
        GarreZoMiniSDK.initialize(app);
        final List<String> waiting = new CopyOnWriteArrayList<>();
        // the second caller waits for the login that the first one (or initialize) started
        GarreZoMiniSDK.getUniqueUser(callback);
        GarreZoMiniSDK.getUniqueUser(Backend.userIdRecorder(waiting));
        // The recorder must receive exactly one answer from the failed login.
        Backend.await(() -> waiting.size() == 1);

        // a later request's login answers only its own caller
        Backend.SERVER.setFailStatus(0);
        // This third request starts its own login, which now succeeds.
        GarreZoMiniSDK.getUniqueUser(callback);
        Backend.await(() -> result.get() != null && result.get().startsWith("u"));
        // The pause gives any late second delivery to the earlier caller time to show up before
        // the list is checked.
        Thread.sleep(100);
        assertEquals(Arrays.asList("failed"), waiting);
    }

    @Test
    public void loggerCanBeTurnedOff() {
        // While the logger is off, Logger.d writes nothing that ShadowLog can capture, so only
        // "shown" appears under the tag.
        GarreZoMiniSDK.setLoggerEnabled(false);
        Logger.d("LoggerTest", "hidden");
        GarreZoMiniSDK.setLoggerEnabled(true);
        Logger.d("LoggerTest", "shown");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);
        assertEquals(Log.DEBUG, logs.get(0).type);
    }

    @Test
    public void phonePermissionResultReadsImeiAndActivates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Backend.initialize();
        int mark = Backend.mark();
        // The request code 233 is checked, and the same code is passed back in the result below.
        GarreZoMiniSDK.requestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(233, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        // Both permissions are granted on the shadow application and an IMEI is set for slot 0, so
        // the SDK can read it once the result comes in.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "860000000000001");
        GarreZoMiniSDK.onRequestPermissionsResult(233, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The granted result leads to exactly one Auth/activate request, which carries the IMEI as
        // a parameter.
        Backend.await(() -> Backend.requests("Auth/activate", mark).size() == 1);
        assertTrue(Backend.requests("Auth/activate", mark).get(0).contains("imei=860000000000001"));
    }

    @Test
    public void rewardVideoNotReadyIsReportedAndPreloads() throws Exception {
        Backend.initialize();
        int mark = Backend.mark();
        // When no ad is ready the call returns false and also starts a preload: an adQuery for the
        // rewardVideo type, then a getAdCreative.
        assertFalse(GarreZoMiniSDK.isRewardVideoAdReady());
        Backend.await(() -> Backend.requests("Advert/adQuery", mark).size() == 1
                && Backend.requests("Advert/getAdCreative", mark).size() == 1);
        assertTrue(Backend.requests("Advert/adQuery", mark).get(0).contains("adtype_alias=rewardVideo"));
        Backend.await(Backend::engineReady);
    }

    @Test
    public void playTimeAddsUpShortPausesAndReportsLongOnesInSeconds() throws Exception {
        Backend.initialize();
        // Set to 0 so that play time left over from earlier tests in the same process does not add
        // to the total.
        Backend.setStatic(DURATION_STATS, "accumulatedMs", 0L);
        int mark = Backend.mark();
        // Three short sessions of 3, 1 and 2 seconds add up to a single report of 6. The comma
        // after the number keeps a value such as 60 from matching.
        for (int seconds : new int[]{3, 1, 2}) {
            resumedSecondsAgo(seconds);
            GarreZoMiniSDK.onPause();
        }
        Backend.await(() -> Backend.requests("Health/gameDuration", mark).size() == 1);
        assertTrue(Backend.requests("Health/gameDuration", mark).get(0).contains("duration=6,"));
        // The wait leaves room for a second report to appear; only one may exist.
        Thread.sleep(200);
        assertEquals(1, Backend.requests("Health/gameDuration", mark).size());
    }

    @Test
    public void exitDialogCancelResumesPlayTimeAndOkExits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Backend.initialize();
        Backend.setStatic(DURATION_STATS, "accumulatedMs", 0L);
        GarreZoMiniSDK.onCreate(activity);
        final List<String> answers = new ArrayList<>();
        OnExitGameListener listener = new OnExitGameListener() {
            @Override
            public void onExit() {
                answers.add("exit");
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }
        };
        // Ten seconds of play are pending, so handleExitGame sends a gameDuration report before
        // the dialog is answered.
        resumedSecondsAgo(10);
        int mark = Backend.mark();
        GarreZoMiniSDK.handleExitGame(listener);
        Backend.await(() -> Backend.requests("Health/gameDuration", mark).size() == 1);
        // The negative button is cancel and reaches the listener's onCancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Backend.await(() -> answers.size() == 1);
        assertEquals("cancel", answers.get(0));

        // play time runs again from the cancel on
        assertTrue((Long) Backend.getField(null, DURATION_STATS, "resumeTimeMillis") > System.currentTimeMillis() - 1000);
        // the back key cancels too
        GarreZoMiniSDK.handleExitGame(listener);
        // Pressing back on the dialog also ends in onCancel.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        Backend.await(() -> answers.size() == 2);
        assertEquals("cancel", answers.get(1));
        GarreZoMiniSDK.handleExitGame(listener);
        // The positive button reaches onExit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> answers.size() == 3);
        assertEquals("exit", answers.get(2));
    }
}
