/*
 * Builds a one-column screen of buttons, each calling one GarreZoMiniSDK entry point, and appends
 * the SDK's answer to a text view below them. onCreate initializes the SDK and hands it this
 * activity before building the views. The resume, pause and permission-result callbacks are
 * forwarded to the SDK so it follows the activity's state. Every answer goes through show, which
 * posts to the UI thread, so SDK callbacks can arrive on any thread. Exit closes the activity only
 * when the SDK calls onExit.
 */
package com.garrezo.minisdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrezo.minisdk.GarreZoMiniSDK;
import com.garrezo.minisdk.OnExitGameListener;
import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.ad.RewardVideoAdEventListener;

/**
 * An example game: it calls the SDK as its docs say and shows each answer.
 */
public class GameActivity extends Activity {

    private LinearLayout layout;
    private TextView answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is set up before any button exists, so no button can reach it uninitialized.
        GarreZoMiniSDK.initialize(this);
        GarreZoMiniSDK.onCreate(this);

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton("Permissions", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system's answer comes back through onRequestPermissionsResult, which
                // forwards it to the SDK.
                GarreZoMiniSDK.requestPermissions(GameActivity.this);
            }
        });
        addButton("User ID", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarreZoMiniSDK.getUniqueUser(new ResultCallback<String>() {
                    @Override
                    public void onSucceed(String userId) {
                        show("user id: " + userId);
                    }

                    @Override
                    public void onFailed() {
                        show("user id: failed");
                    }
                });
            }
        });
        addButton("Reward video", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no video is ready, nothing is shown and no listener is handed over, so none
                // of its events can follow.
                if (!GarreZoMiniSDK.isRewardVideoAdReady()) {
                    show("reward video: not ready yet");
                    return;
                }
                show("reward video: ready");
                // The first argument is the action id; in MiAdEngineTest an id of 5 shows up as
                // buttonId=5 in the show report.
                GarreZoMiniSDK.showRewardVideoAd(1, new RewardVideoAdEventListener() {
                    @Override
                    public void onPlayCompleted() {
                        show("reward video: play completed, reward the player");
                    }

                    @Override
                    public void onCloseClick() {
                        show("reward video: closed");
                    }

                    @Override
                    public void onError() {
                        show("reward video: error");
                    }
                });
            }
        });
        addButton("Interstitial", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call has no callback, so the answer only records that the interstitial was
                // asked for.
                GarreZoMiniSDK.showInteractionAd();
                show("interstitial: requested");
            }
        });
        addButton("Exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarreZoMiniSDK.handleExitGame(new OnExitGameListener() {
                    @Override
                    public void onExit() {
                        show("exit: OK");
                        // The activity closes only on onExit; onCancel leaves the game running.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        show("exit: cancelled");
                    }
                });
            }
        });
        // The answers view is added after every button, so it is the layout's last child, which is
        // where ExampleGameRun.answers reads it.
        answers = new TextView(this);
        layout.addView(answers);
        setContentView(layout);
    }

    private void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    private void show(final String answer) {
        // Posting keeps the append on the UI thread, whichever thread delivered the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                answers.append(answer + "\n");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarreZoMiniSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GarreZoMiniSDK.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK gets the result after the framework has handled it.
        GarreZoMiniSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
