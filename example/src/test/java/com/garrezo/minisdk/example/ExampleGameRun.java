/*
 * Drives GameActivity under Robolectric against a BackendServer whose URL goes into the
 * minisdk.api.url property before the activity is built. It presses each button in turn and prints
 * what the game shows. The test also plays the host's part: it grants the requested permissions
 * and feeds the result back, runs the play screen with fake media info and a fake surface, and
 * clicks the exit dialog's positive button. Waiting means sleeping and idling the main looper,
 * either until the server log holds certain requests (ready, served) or until the answers view
 * contains a prefix (await). The printed field carries over between await calls, so each answer
 * line is printed once.
 */
package com.garrezo.minisdk.example;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrezo.minisdk.ad.image.RewardVideoAdPlayActivity;
import com.garrezo.minisdk.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the backend stand-in: the host's part
 * (permissions granted, the play screen's surface and playback), a press of each button, and
 * what the game got. Started by the README's command; `mvn test` does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    private GameActivity game;
    private int printed;

    @Test
    public void play() throws Exception {
        BackendServer server = new BackendServer("example_app_key");
        server.setAdFreq(5);
        server.setShowRate(1);
        // The property is set before the activity is built, so the SDK sends its requests to this
        // server.
        System.setProperty("minisdk.api.url", server.getUrl());

        game = Robolectric.buildActivity(GameActivity.class).setup().get();

        press("Permissions");
        String[] permissions = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(game).getLastRequestedPermission().requestCode;
        shadowOf(game.getApplication()).grantPermissions(permissions);
        game.onRequestPermissionsResult(requestCode, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        System.out.println("[game] permissions granted: " + String.join(", ", permissions));

        press("User ID");
        await("user id");

        // The SDK's own engine downloads its video in three ranges; the Mimo engine's is ready.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds; when the video is still not ready, the test carries on and
        // presses the button anyway.
        while (!ready(server) && System.currentTimeMillis() < end) {
            idle(100);
        }
        idle(500);
        press("Reward video");
        Intent play;
        // Drains every activity the game started; only an intent with a filepath extra is treated
        // as the play screen.
        while ((play = shadowOf(game).getNextStartedActivity()) != null) {
            if (play.hasExtra("filepath")) {
                playScreen(play);
            }
        }
        await("reward video: closed");

        press("Interstitial");
        await("interstitial");
        end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for an interstitial show report; if none arrives, the test only
        // skips the message and does not fail.
        while (served(server, "POST Advert/show ", "adtype_alias=interaction") == 0 && System.currentTimeMillis() < end) {
            idle(100);
        }
        if (served(server, "POST Advert/show ", "adtype_alias=interaction") > 0) {
            System.out.println("[game] interstitial shown");
        }

        press("Exit");
        // Clicking the dialog's positive button leads the SDK to the listener's onExit, which
        // shows "exit: OK" and finishes the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("exit");
        server.stop();
    }

    private boolean ready(BackendServer server) {
        // When the MiAdEngineFactory class is on the class path, readiness is taken as given
        // without checking the log.
        boolean mimo = getClass().getClassLoader().getResource("com/garrezo/minisdk/ad/mi/MiAdEngineFactory.class") != null;
        return mimo || served(server, "GET video.mp4 bytes=", "") >= 3;
    }

    private static int served(BackendServer server, String prefix, String part) {
        int count = 0;
        for (String line : server.getRequests()) {
            // An empty part matches every line that has the prefix, so ready counts all video.mp4
            // range requests.
            count += line.startsWith(prefix) && line.contains(part) ? 1 : 0;
        }
        return count;
    }

    /** The host's part of the play screen: media info, the surface, playback to the end, close. */
    private void playScreen(Intent play) {
        String path = play.getStringExtra("filepath");
        // The media info gives the file a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RewardVideoAdPlayActivity screen = Robolectric.buildActivity(RewardVideoAdPlayActivity.class, play).setup().get();
        SurfaceView surface = screen.findViewById(id(screen, "hk_surface"));
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks itself, so surfaceCreated is called on each
        // by hand to let the screen start playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        TextView title = screen.findViewById(id(screen, "hk_ad_title"));
        System.out.println("[play screen] " + title.getText() + ", counting down from "
                + ((TextView) screen.findViewById(id(screen, "hk_duration"))).getText());
        // Four seconds is longer than the 3000 ms duration, so playback reaches its end before
        // close is clicked.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        screen.findViewById(id(screen, "hk_close")).performClick();
        System.out.println("[play screen] closed");
    }

    private static int id(RewardVideoAdPlayActivity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private ViewGroup layout() {
        // The content frame's first child is the layout GameActivity passed to setContentView.
        return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void press(String text) {
        ViewGroup layout = layout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // getText returns a CharSequence, so contentEquals compares its characters.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                System.out.println("[game] press " + text);
                child.performClick();
                return;
            }
        }
        // A label with no matching button fails the run at once instead of waiting.
        throw new IllegalArgumentException(text);
    }

    /** Idles until the game shows an answer that starts with prefix, printing new answers. */
    private void await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            String[] lines = answers().split("\n");
            // Prints from the first line not yet printed. With text "a\nb\n", split gives two
            // lines and printed moves from 0 to 2. Empty text splits into one empty string, so
            // nothing is printed.
            for (; printed < lines.length && !lines[printed].isEmpty(); printed++) {
                System.out.println("[game] " + lines[printed]);
            }
            // The check is contains on the whole text, so "exit" matches both "exit: OK" and
            // "exit: cancelled".
            if (answers().contains(prefix)) {
                return;
            }
        }
        throw new AssertionError("the game never showed " + prefix);
    }

    private String answers() {
        ViewGroup layout = layout();
        // The answers view is the layout's last child.
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static void idle(long ms) throws InterruptedException {
        // The sleep lets background threads move on; idling then runs what they posted to the main
        // looper, such as show's appends.
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
    }
}
