/*
 * Drives the SDK's own reward video engine. setUp builds a host activity, initializes the SDK,
 * calls onCreate and waits until the preload is ready. showAndOpenScreen shows the ad, catches the
 * intent for RewardVideoAdPlayActivity and builds that screen from it, returning the video path
 * from the intent. Surface events are fired by hand through the fake surface holder, and the
 * looper is advanced in seconds to move the countdown on. The tests check the listener's events,
 * recorded by Backend.recorder, and the Advert reports sent to the server.
 */
package com.garrezo.minisdk.ad.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrezo.minisdk.Backend;
import com.garrezo.minisdk.GarreZoMiniSDK;
import com.garrezo.minisdk.ad.RewardVideoAdEventListener;
import com.garrezo.minisdk.internal.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's own engine: preload, the play screen, the game's callbacks and the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    /**
     * Used with Backend.setStatic to clear the client's instance field.
     */
    private static final String API_CLIENT = "com.garrezo.minisdk.internal.api.ApiClient";

    private final List<String> events = new ArrayList<>();
    private final RewardVideoAdEventListener listener = Backend.recorder(events);

    private Activity game;
    private ActivityController<RewardVideoAdPlayActivity> controller;
    private RewardVideoAdPlayActivity screen;

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Backend.initialize();
        GarreZoMiniSDK.onCreate(game);
        Backend.await(Backend::engineReady);
    }

    /** Shows the ready ad and opens the play screen as the host does. */
    private String showAndOpenScreen() {
        assertTrue(GarreZoMiniSDK.isRewardVideoAdReady());
        // The button id 7 is sent later in the Advert/show report as buttonId=7.
        GarreZoMiniSDK.showRewardVideoAd(7, listener);
        Intent play = shadowOf(game).getNextStartedActivity();
        assertEquals(RewardVideoAdPlayActivity.class.getName(), play.getComponent().getClassName());
        // The screen is built from the captured intent, so it receives the same extras, including
        // the file path.
        controller = Robolectric.buildActivity(RewardVideoAdPlayActivity.class, play).setup();
        screen = controller.get();
        return play.getStringExtra("filepath");
    }

    /**
     * Calls surfaceCreated on every callback the screen registered on the fake holder, as a device
     * would when the surface appears.
     */
    private void surfaceCreated() {
        SurfaceView surface = view("hk_surface");
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
        }
    }

    private void surfaceDestroyed() {
        SurfaceView surface = view("hk_surface");
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(shadowOf(surface).getFakeSurfaceHolder());
        }
    }

    /**
     * Finds a view by its resource name through getIdentifier. An unknown name gives id 0 and
     * therefore null.
     */
    private <T extends View> T view(String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void playsToTheEndThenClosesWithReports() throws Exception {
        int mark = Backend.mark();
        String path = showAndOpenScreen();
        assertArrayEquals(Backend.SERVER.getVideo(), Files.readAllBytes(Paths.get(path)));
        // Registers a 3000 ms video with no preparation delay for this path, so the fake player
        // can open the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));

        assertEquals("Stub Game", text(view("hk_ad_title")));
        assertEquals("Stub Game", text(view("hk_ad_title_large")));
        assertEquals("A game from the stand-in server", text(view("hk_ad_intro")));
        assertEquals("A game from the stand-in server", text(view("hk_ad_intro_large")));
        assertEquals(View.GONE, view("hk_close").getVisibility());
        assertEquals(View.GONE, view("hk_video_finish_popup").getVisibility());

        surfaceCreated();
        // The countdown shows whole seconds left: 3000 ms shows "3", and one second later it shows
        // "2".
        assertEquals("3", text(view("hk_duration")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2", text(view("hk_duration")));
        assertTrue(events.isEmpty());
        assertEquals(View.GONE, view("hk_close").getVisibility());

        // Reads the screen's mediaPlayer field so the shadow player's volume can be checked.
        MediaPlayer player = (MediaPlayer) Backend.getField(screen, null, "mediaPlayer");
        ((CheckBox) view("hk_mute_toggle")).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        ((CheckBox) view("hk_mute_toggle")).performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        // One second plus three more passes the 3-second end, which fires "completed" and shows
        // the close button and the finish popup.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("completed"), events);
        assertEquals(View.VISIBLE, view("hk_close").getVisibility());
        assertEquals(View.VISIBLE, view("hk_video_finish_popup").getVisibility());
        // The toggle's text after completion is checked exactly as given.
        assertEquals("静音", text(view("hk_mute_toggle")));
        assertTrue(((ImageButton) view("hk_close")).getDrawable() instanceof BitmapDrawable);

        // The download button opens the landing URL with ACTION_VIEW, and that click is later
        // reported as Advert/click.
        view("hk_ad_download").performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Backend.SERVER.getUrl() + "landing", link.getDataString());

        // Closing adds "closed" after "completed" and finishes the screen.
        view("hk_close").performClick();
        assertEquals(Arrays.asList("completed", "closed"), events);
        assertTrue(screen.isFinishing());

        // A full play sends one show, one succ_show and one click report.
        Backend.await(() -> Backend.requests("Advert/show", mark).size() == 1
                && Backend.requests("Advert/succ_show", mark).size() == 1
                && Backend.requests("Advert/click", mark).size() == 1);
        assertTrue(Backend.requests("Advert/show", mark).get(0).contains("buttonId=7"));
    }

    @Test
    public void pausesAndSurfaceLossResumePlaybackAndTheShownAdIsUsedUp() throws Exception {
        String path = showAndOpenScreen();
        // A 30000 ms video makes the countdown start at "30".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // the preload that the show starts fails, so the cache holds what the show left
        Backend.SERVER.setFailStatus(500);
        // the game left and came back before the surface existed
        controller.pause().resume();
        // The pause and resume happened before any surface existed, yet playback starts once the
        // surface is created.
        surfaceCreated();
        MediaPlayer player = (MediaPlayer) Backend.getField(screen, null, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("30", text(view("hk_duration")));
        assertFalse(Backend.engineReady());

        // The surface is lost while paused and created again after resume. The same player object
        // must be playing again afterwards.
        controller.pause();
        surfaceDestroyed();
        controller.resume();
        surfaceCreated();
        assertTrue(player.isPlaying());
        // a dialog over the screen: no surface loss
        controller.pause().resume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void playErrorTellsTheGameAndDropsTheAdThenNotReadyPreloadsAndAMissingFileDropsItToo() throws Exception {
        String path = showAndOpenScreen();
        // Opening this path throws an IOException, so playback fails as soon as the surface
        // exists.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("broken video"));
        // the player refuses calls in the wrong state, as a device does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        surfaceCreated();
        // The failure reaches the game as "error", and the screen finishes.
        assertEquals(Arrays.asList("error"), events);
        assertTrue(screen.isFinishing());
        controller.destroy();
        // The ad that failed to play is dropped, so nothing is ready after the screen is
        // destroyed.
        assertFalse(Backend.engineReady());

        int mark = Backend.mark();
        // With nothing ready, the show answers "error" before returning and starts a new preload
        // through getAdCreative.
        GarreZoMiniSDK.showRewardVideoAd(1, listener);
        assertEquals(Arrays.asList("error", "error"), events);
        Backend.await(() -> Backend.requests("Advert/getAdCreative", mark).size() == 1);
        Backend.await(Backend::engineReady);

        // The cached file is deleted behind the engine's back. The next show answers "error" and
        // drops that ad.
        assertTrue(new File(path).delete());
        GarreZoMiniSDK.showRewardVideoAd(1, listener);
        assertEquals(Arrays.asList("error", "error", "error"), events);
        assertFalse(Backend.engineReady());
    }

    @Test
    public void iconCopyBrokenOffLoadsOnTheNextTry() throws Exception {
        // as in a game without the logger, the client reads the icon while it is copied
        GarreZoMiniSDK.setLoggerEnabled(false);
        // Clearing the instance makes getInstance build a new client while the logger is off.
        Backend.setStatic(API_CLIENT, "instance", null);
        ApiClient.getInstance();
        GarreZoMiniSDK.setLoggerEnabled(true);
        // The nanoTime query makes the URL unique, so no earlier load of the icon can satisfy it.
        String icon = Backend.SERVER.getUrl() + "icon.png?" + System.nanoTime();
        ImageView first = new ImageView(game);
        ImageView second = new ImageView(game);
        // Broken ranges cut off the icon's body partway, so the first display fails.
        Backend.SERVER.setFailRanges(true);
        ImageLoader.display(icon, first, first);
        // Waits until ImageLoader has logged its failure before trying again.
        Backend.await(() -> ShadowLog.getLogsForTag("ImageLoader").stream().anyMatch(log -> log.msg.startsWith("onFailed")));
        Backend.SERVER.setFailRanges(false);
        ImageLoader.display(icon, second, second);
        Backend.await(() -> second.getDrawable() != null);
        // Cleared again so that later tests build a client with the logger on.
        Backend.setStatic(API_CLIENT, "instance", null);
    }
}
