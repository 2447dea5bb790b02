/*
 * Tests the engine chosen when the mi module is on the class path, against the shared Backend
 * server. Each test starts from Backend.reset and a new plain Activity. start then optionally
 * grants PERMS, initializes the SDK and hands it the activity. engine() reads AdManager's static
 * instance and its engine field by reflection, so the tests can see which engine is current. The
 * tests cover a reward video with its show reports, and the switch to HKAdEngine once the display
 * cap is hit. They also cover interstitial show reports gated by the show rate, and the permission
 * request and settings dialog.
 */
package com.garrezo.minisdk.ad.mi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.garrezo.minisdk.Backend;
import com.garrezo.minisdk.GarreZoMiniSDK;
import com.garrezo.minisdk.ad.AdService;
import com.garrezo.minisdk.ad.image.HKAdEngine;
import com.garrezo.minisdk.internal.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mimo engine, found by name when mi/ is on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class MiAdEngineTest {

    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity game;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void start(boolean granted) throws Exception {
        if (granted) {
            // Granting comes before initialization, so the SDK finds the permissions already held;
            // start(false) leaves them missing for the permission test.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        Backend.initialize();
        GarreZoMiniSDK.onCreate(game);
    }

    private static Object engine() throws Exception {
        // A null owner makes getField read a static field of the named class.
        return Backend.getField(Backend.getField(null, "com.garrezo.minisdk.ad.AdManager", "instance"), null, "engine");
    }

    @Test
    public void rewardVideoPlaysWithReportsAndTheCapSwitchesToTheOwnEngine() throws Exception {
        // An ad frequency of 1 becomes an AD_DISPLAY_MAX_LIMIT of 1, which the await below waits
        // for, so one show reaches the cap.
        Backend.SERVER.setAdFreq(1);
        start(true);
        assertTrue(engine() instanceof MiAdEngineImpl);
        Backend.await(() -> Preferences.getInt("AD_DISPLAY_MAX_LIMIT") == 1);
        final List<String> events = new ArrayList<>();
        // The mark is the current request count, so the later requests calls see only what arrives
        // after it.
        int mark = Backend.mark();

        assertTrue(GarreZoMiniSDK.isRewardVideoAdReady());
        GarreZoMiniSDK.showRewardVideoAd(5, Backend.recorder(events));
        // The events are checked right after the call, so both must already be recorded,
        // completion before close.
        assertEquals(Arrays.asList("completed", "closed"), events);
        assertEquals(1, Preferences.getInt("AD_DISPLAY_COUNT"));
        Backend.await(() -> Backend.requests("Advert/show", mark).size() == 1
                && Backend.requests("Advert/succ_show", mark).size() == 1);
        // The action id 5 passed above appears in the report as buttonId=5.
        assertTrue(Backend.requests("Advert/show", mark).get(0).contains("buttonId=5"));
        assertTrue(Backend.requests("Advert/show", mark).get(0).contains("adwords_id=3"));

        // After one show under a limit of one, third-party videos are refused and the engine is
        // replaced by HKAdEngine, which then has to get a video ready.
        assertFalse(AdService.DEFAULT.create().canShowThirdpartyRewardVideoAd());
        assertTrue(engine() instanceof HKAdEngine);
        Backend.await(Backend::engineReady);
    }

    @Test
    public void interstitialLoadsOnEveryNthRequestByShowRate() throws Exception {
        Backend.SERVER.setShowRate(2);
        start(true);
        int mark = Backend.mark();
        GarreZoMiniSDK.showInteractionAd();
        // The config must be loaded before the next three calls so that the show rate applies to
        // them.
        Backend.await(() -> Backend.getField(engine(), null, "mAdServiceConfig") != null);
        for (int i = 2; i <= 4; i++) {
            GarreZoMiniSDK.showInteractionAd();
        }
        // Four requests at a show rate of 2 give two show reports, one per second request, from a
        // single getAdvert.
        Backend.await(() -> Backend.requests("Advert/show", mark).size() == 2);
        assertTrue(Backend.requests("Advert/show", mark).get(0).contains("adtype_alias=interaction"));
        assertEquals(1, Backend.requests("Advert/getAdvert", mark).size());
    }

    @Test
    public void missingPermissionsAreAskedAndALastingDenialShowsTheSettingsDialog() throws Exception {
        start(false);
        // Asking for readiness without the permissions makes the SDK request them with code 222.
        GarreZoMiniSDK.isRewardVideoAdReady();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(222, request.requestCode);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        for (String perm : PERMS) {
            // With the rationale flag true, the denial is not lasting, so no dialog appears.
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        GarreZoMiniSDK.onRequestPermissionsResult(222, PERMS, denied);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        for (String perm : PERMS) {
            // With the rationale flag false, the same denial counts as lasting and brings up the
            // settings dialog.
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        }
        GarreZoMiniSDK.onRequestPermissionsResult(222, PERMS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Clearing first makes the next started activity the one from the dialog's button.
        shadowOf(game).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }
}
