/*
 * Full-screen player for one reward video ad: onCreate reads the ad and file path from the Intent,
 * binds the layout and waits for its SurfaceView, and surfaceCreated starts a MediaPlayer on the
 * local file. While playing, a Handler task refreshes the remaining-seconds countdown each second;
 * on completion the close button and an end card slide in and a reward is reported. Show, click,
 * close, reward and error all go out through AdEventDispatcher, which the engine listens to.
 * Lifecycle and surface callbacks share the mPaused, mCompleted and mSurfaceDestroyed flags to
 * decide whether to prepare, resume or only reattach the player.
 */
package com.garrezo.minisdk.ad.image;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrezo.minisdk.Keep;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.ResourceUtil;

import java.io.IOException;

@Keep
public class RewardVideoAdPlayActivity extends Activity implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    private static final String TAG = "RewardVideoAdPlay";
    private static final String KEY_AD = "RewardVideoAd";
    private static final String KEY_PATH = "filepath";
    /**
     * Created with the activity on the main thread, so the countdown updates run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private HKRewardVideoAd mRewardVideoAd;
    private MediaPlayer mediaPlayer;
    private String mVideoPath;
    private ImageView mAdIcon;
    private ImageButton mCloseButton;
    private TextView mCountdown;

    // 视频时长，单位毫秒
    private int mVideoDuration;

    // mCompleted为true时，表示视频播放完成，显示视频播放完成之后的画面
    private boolean mCompleted;

    // mPaused为true时，表示视频处于暂停状态
    private boolean mPaused;

    // mSurfaceDestroyed为true时，表示播放视频的Surface被销毁了
    private boolean mSurfaceDestroyed;

    private ImageView mAdIconLarge;

    private LinearLayout mVideoFinishPopup;

    /**
     * 只允许激励视频广告被一次触发且只执行一次
     */
    private boolean mShowNotified = false;

    /**
     * Posted by updateCountdown and calling it back, forming a once-per-second loop that ends when
     * onPause removes it or the video completes.
     */
    private final Runnable mPlaybackTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };
    private final View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link opens only when present, but a click is reported either way.
            if (!TextUtils.isEmpty(mRewardVideoAd.getLink())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mRewardVideoAd.getLink()));
                startActivity(intent);
            }
            AdEventDispatcher.getInstance().notifyClick();
        }
    };

    private void hideSystemUi() {
        // Immersive sticky mode needs KITKAT; older versions keep the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Views are looked up by name through ResourceUtil; the small ad bar and the larger end card
     * get the same title, intro and click listener.
     */
    private void setupViews() {
        mCountdown = findViewById(ResourceUtil.getId(this, "hk_duration"));
        mAdIcon = findViewById(ResourceUtil.getId(this, "hk_ad_icon"));
        mCloseButton = findViewById(ResourceUtil.getId(this, "hk_close"));
        TextView adTitle = findViewById(ResourceUtil.getId(this, "hk_ad_title"));
        TextView adIntro = findViewById(ResourceUtil.getId(this, "hk_ad_intro"));
        TextView adDownload = findViewById(ResourceUtil.getId(this, "hk_ad_download"));
        CheckBox muteToggle = findViewById(ResourceUtil.getId(this, "hk_mute_toggle"));

        mAdIconLarge = findViewById(ResourceUtil.getId(this, "hk_ad_icon_large"));
        TextView adTitleLarge = findViewById(ResourceUtil.getId(this, "hk_ad_title_large"));
        TextView adIntroLarge = findViewById(ResourceUtil.getId(this, "hk_ad_intro_large"));
        View adDownloadLarge = findViewById(ResourceUtil.getId(this, "hk_ad_download_large"));
        mVideoFinishPopup = findViewById(ResourceUtil.getId(this, "hk_video_finish_popup"));

        adTitle.setText(mRewardVideoAd.getTitle());
        adIntro.setText(mRewardVideoAd.getIntro());
        adTitleLarge.setText(mRewardVideoAd.getTitle());
        adIntroLarge.setText(mRewardVideoAd.getIntro());

        adDownload.setOnClickListener(mDownloadClickListener);
        adDownloadLarge.setOnClickListener(mDownloadClickListener);
        // The whole ad bar also acts as the download button.
        findViewById(ResourceUtil.getId(this, "hk_ad_bar")).setOnClickListener(mDownloadClickListener);
        // Back does nothing in this activity, so this button, made visible in onCompletion, is the
        // path that closes it with a close event.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventDispatcher.getInstance().notifyClose();
                finish();
            }
        });

        muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleMute(isChecked);
            }
        });
    }

    private void showVideoFinishPopup() {
        mVideoFinishPopup.setVisibility(View.VISIBLE);
        // Below JELLY_BEAN the popup just appears, without the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final int orientation = getResources().getConfiguration().orientation;
            final String animationProperty = orientation == Configuration.ORIENTATION_PORTRAIT ? "translationY" : "translationX";
            // The popup's size is known only after layout, so the slide starts on the first global
            // layout and the listener removes itself so it runs once.
            mVideoFinishPopup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int dimension;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        dimension = mVideoFinishPopup.getHeight();
                    } else {
                        dimension = mVideoFinishPopup.getWidth();
                    }
                    // Example: a 300 px tall popup in portrait animates translationY from 300 to 0
                    // in 200 ms, sliding in from below; in landscape its width drives
                    // translationX.
                    ObjectAnimator objectAnimator = ObjectAnimator
                            .ofFloat(mVideoFinishPopup, animationProperty, dimension, 0)
                            .setDuration(200);
                    objectAnimator.setInterpolator(new AccelerateInterpolator());
                    objectAnimator.start();
                    mVideoFinishPopup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Creates the player on the first surface only; on later surfaces the same player is
     * reattached and, when it was paused, restarted without preparing again.
     */
    private void startPlay(SurfaceHolder holder) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(mVideoPath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                // A new player is not prepared yet, even if onPause came before the surface.
                mPaused = false;
            }
            mediaPlayer.setDisplay(holder);
            // mPaused true means a player that was prepared and then stopped by onPause, so
            // prepare is skipped.
            if (!mPaused) {
                mediaPlayer.prepare();
                // Duration in milliseconds drives the countdown; a value of 0 or less makes
                // updateCountdown do nothing.
                mVideoDuration = mediaPlayer.getDuration();
                Logger.d(TAG, "startPlay: duration = " + mVideoDuration);
            }
            mediaPlayer.start();
            mPaused = false;
            updateCountdown();

            // Surface recreation calls this again, but the show event goes out once per activity.
            if (!mShowNotified) {
                AdEventDispatcher.getInstance().notifyShow();
                mShowNotified = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The player was never prepared, so it is released here and not stopped in onDestroy.
            mediaPlayer.release();
            mediaPlayer = null;
            AdEventDispatcher.getInstance().notifyError();
            finish();
        }
    }

    /**
     * Checked means muted, setting both channels to 0, unchecked restores full volume 1; a toggle
     * before the player exists has no effect.
     */
    private void toggleMute(boolean isChecked) {
        if (mediaPlayer != null) {
            if (isChecked) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    }

    private void updateCountdown() {
        if (!mCompleted) {
            if (mediaPlayer != null && mVideoDuration > 0) {
                int curPos = mediaPlayer.getCurrentPosition();
                // Integer division rounds down: 30,000 ms total at position 14,600 leaves 15,400
                // ms and shows 15, and the last second shows 0.
                int remainSec = (mVideoDuration - curPos) / 1000;
                mCountdown.setText(String.valueOf(remainSec));
                // Each call schedules the next refresh one second later.
                mHandler.postDelayed(mPlaybackTask, 1000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.d(TAG, "onCompletion: 播放完成");
        mCountdown.setVisibility(View.GONE);
        mCloseButton.setVisibility(View.VISIBLE);
        // mCompleted ends the countdown loop and makes onResume and surfaceCreated stop short of
        // playing again.
        mCompleted = true;
        showVideoFinishPopup();
        // The reward is reported when the video reaches its end, not when the user closes.
        AdEventDispatcher.getInstance().notifyReward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys match the extras HKAdEngine puts in the Intent; if either is missing an error
        // is reported and the activity closes before any view is built.
        mRewardVideoAd = getIntent().getParcelableExtra(KEY_AD);
        mVideoPath = getIntent().getStringExtra(KEY_PATH);

        if (mRewardVideoAd == null|| mVideoPath == null) {
            Logger.e(TAG, "filepath is null.");
            AdEventDispatcher.getInstance().notifyError();
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the content draw into the display cutout area on P and later.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceUtil.getLayout(this, "hk_activity_reward_video_ad_play"));
        setupViews();

        // 显示广告Logo
        ImageLoader.display(mRewardVideoAd.getIcon(), mAdIcon, mAdIconLarge);

        SurfaceView surfaceView = findViewById(ResourceUtil.getId(this, "hk_surface"));
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        // Playback waits for surfaceCreated; nothing plays from onCreate itself.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After an IOException startPlay has already released and nulled the player, so this step
        // is skipped.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause: ");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Stops the countdown loop so it does not tick while the activity is paused.
        mHandler.removeCallbacks(mPlaybackTask);
        // Marks the player as prepared but stopped, so the next startPlay skips prepare.
        mPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume: ");
        hideSystemUi();
        // When the surface is gone, resuming is left to surfaceCreated, which has the new holder;
        // after completion nothing restarts.
        if (!mSurfaceDestroyed && !mCompleted) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mPaused = false;
                updateCountdown();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "surfaceCreated: ");
        mSurfaceDestroyed = false;
        // After completion the player is not restarted: it is attached to the new surface and
        // seeked to its duration, the end of the video.
        if (mCompleted) {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.seekTo(mVideoDuration);
        } else {
            startPlay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(TAG, "surfaceDestroyed: ");
        // Only a flag: the player keeps its state, and onResume checks this flag to leave
        // restarting to the next surfaceCreated.
        mSurfaceDestroyed = true;
    }
}
