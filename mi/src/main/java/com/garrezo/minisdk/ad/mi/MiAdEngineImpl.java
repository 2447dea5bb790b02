/*
 * Drives the Mimo ad SDK for two ad kinds, rewarded video and interstitial, and reports their
 * show, click and completion events to AbstractAdEngine. initialize must run first: it reads the
 * app id from manifest meta-data and starts the SDK asynchronously, and only the success callback
 * creates the reward worker and starts the first preload. Reward videos are preloaded and shown on
 * demand, and preloadAds refills them after each dismissal or permission grant. Interstitials are
 * loaded per request, thinned by a server-supplied rate, and shown as soon as they load. Phone and
 * storage permissions gate interstitial requests, and a permanent denial opens a dialog that
 * points to the app settings.
 */
package com.garrezo.minisdk.ad.mi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.ad.AbstractAdEngine;
import com.garrezo.minisdk.ad.AdGenre;
import com.garrezo.minisdk.ad.AdPlatform;
import com.garrezo.minisdk.ad.AdServiceConfig;
import com.garrezo.minisdk.ad.RewardVideoAdEventListener;
import com.garrezo.minisdk.internal.Preferences;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.MetaUtils;
import com.garrezo.minisdk.util.PermissionsUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.xiaomi.ad.common.pojo.AdType;

public class MiAdEngineImpl extends AbstractAdEngine {

    private static final String TAG = "MiAdEngineImpl";

    /**
     * Request code that onRequestPermissionsResult matches to recognise this engine's own
     * permission request.
     */
    private static final int RC_PERMS = 222;
    /**
     * Checked before interstitial requests and on every reward readiness check.
     */
    private final static String[] NECESSARY_PERMS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String APP_KEY = "fake_app_key";
    private static final String APP_TOKEN = "fake_app_token";
    // 激励视频代码位ID
    private static final String REWARD_VIDEO_CODE_ID = "YOUR_REWARD_VIDEO_CODE_ID";
    // 插屏广告代码位ID
    private static final String INTERACTION_CODE_ID = "YOUR_INTERACTION_CODE_ID";
    /**
     * Preferences key that keeps the interstitial request count across launches, so the rate cycle
     * continues after a restart.
     */
    private static final String KEY_INTERACTION_REQUEST_COUNT = "MI_INTERACTION_REQUEST_COUNT";
    /**
     * Manifest meta-data key read in initialize.
     */
    private static final String KEY_APP_ID = "HK_MI_APP_ID";

    private Context mContext;
    /**
     * Set only by the SDK success callback; it gates showInteractionAd but not the reward path.
     */
    private boolean mInitSuccess;
    /**
     * Stays null until SDK init succeeds, which is why every reward method checks it for null
     * first.
     */
    private IRewardVideoAdWorker mRewardVideoAdWorker;
    /**
     * Created lazily on the first interstitial load and bound to that activity's decor view, then
     * reused for later requests.
     */
    private IAdWorker mInteractionAdWorker;
    /**
     * Incremented once per permitted interstitial request; loadInteractionAd compares it against
     * the configured rate.
     */
    private long mInteractionRequestCount = 0;
    /**
     * Replaced by each showRewardVideoAd call and read by the video callbacks, so only the latest
     * caller hears close and completion.
     */
    private RewardVideoAdEventListener mRewardVideoAdEventListener;
    /**
     * Fetched on the first interstitial request and kept from then on; while it is null, every
     * request fetches it again.
     */
    private AdServiceConfig mAdServiceConfig;

    private final MimoVideoAdListenerAdapter mRewardVideoAdListener = new MimoVideoAdListenerAdapter() {
        @Override
        public void onVideoStart() {
            Logger.d(TAG, "onVideoStart: 广告开始播放");
            // Reports the show to AbstractAdEngine once playback starts, not when the ad loads.
            onAdShow(AdPlatform.MI, AdGenre.REWARD_VIDEO);
        }

        @Override
        public void onVideoComplete() {
            Logger.d(TAG, "onVideoComplete: 广告播放完成");
            if (mRewardVideoAdEventListener != null) {
                mRewardVideoAdEventListener.onPlayCompleted();
            }
            // The caller's listener hears completion first, then the base class records the
            // reward.
            onRewardVideoAdComplete(AdPlatform.MI);
        }

        @Override
        public void onAdClick() {
            Logger.d(TAG, "onAdClick: 点击了广告");
            // The qualifier is needed because this anonymous class declares its own onAdClick,
            // which hides the outer two-argument method from a plain call.
            MiAdEngineImpl.super.onAdClick(AdPlatform.MI, AdGenre.REWARD_VIDEO);
        }

        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "onAdDismissed: 退出广告播放界面");
            if (mRewardVideoAdEventListener != null) {
                mRewardVideoAdEventListener.onCloseClick();
            }
            // Starts loading the next reward video right after dismissal, so one is usually ready
            // for the next show.
            preloadAds();
        }

        // A failed load is only logged; showRewardVideoAd then finds the worker not ready and
        // reports onError.
        @Override
        public void onAdFailed(String msg) {
            Logger.d(TAG, "onAdFailed: 广告加载失败：" + msg);
        }

        @Override
        public void onAdLoaded(int size) {
            Logger.d(TAG, "onAdLoaded: 广告已加载，num = " + size);
        }

    };

    private final MimoAdListenerAdapter mInteractionAdListener = new MimoAdListenerAdapter() {
        @Override
        public void onAdLoaded(int size) {
            Logger.d(TAG, "onAdLoaded: 插屏广告加载完成");
            // Loading and showing are chained: a load started in loadInteractionAd ends with the
            // ad shown here.
            if (mInteractionAdWorker != null) {
                try {
                    mInteractionAdWorker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdPresent() {
            Logger.d(TAG, "onAdPresent: 插屏广告成功展示");
            onAdShow(AdPlatform.MI, AdGenre.INTERACTION);
        }

        @Override
        public void onAdClick() {
            Logger.d(TAG, "onAdClick: 插屏广告点击");
            MiAdEngineImpl.super.onAdClick(AdPlatform.MI, AdGenre.INTERACTION);
        }

    };

    private void createInteractionAdWorker(Activity activity) {
        try {
            // Uses the context stored by initialize together with the activity's window root,
            // where the SDK attaches the interstitial.
            mInteractionAdWorker = AdWorkerFactory.getAdWorker(mContext,
                    (ViewGroup) activity.getWindow().getDecorView(),
                    mInteractionAdListener,
                    AdType.AD_INTERSTITIAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createRewardVideoAdWorker() {
        try {
            mRewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(
                    mContext,
                    REWARD_VIDEO_CODE_ID,
                    AdType.AD_REWARDED_VIDEO);
            // The listener is set before the first load, so no load event is missed.
            mRewardVideoAdWorker.setListener(mRewardVideoAdListener);
            preloadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInteractionAd(Activity activity) {
        // Example: with rate 3, request counts 3, 6 and 9 load an ad and the others are skipped; a
        // rate of 0 or 1 loads on every request.
        int interactionAdRate = mAdServiceConfig.getInteractionAdRate();
        if (interactionAdRate != 0
                && interactionAdRate != 1
                && mInteractionRequestCount % interactionAdRate != 0L) {
            Logger.d(TAG, "loadInteractionAd: 不加载插屏广告");
        } else {
            // The worker keeps the first activity it was created with; later activities reuse that
            // worker.
            if (mInteractionAdWorker == null) {
                createInteractionAdWorker(activity);
            }
            if (mInteractionAdWorker != null) {
                try {
                    // Recycling first releases the previous interstitial before a new one is
                    // requested.
                    mInteractionAdWorker.recycle();
                    mInteractionAdWorker.load(INTERACTION_CODE_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showPermissionRationaleDialog() {
        // Theme 0 lets the builder use the activity's default dialog theme on older releases.
        int theme = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Dialog_Alert;
        }
        new AlertDialog.Builder(getAdService().getActivity(), theme)
                .setTitle("权限被拒绝")
                .setMessage("加载奖励视频广告需要电话、存储权限，请前往应用设置开启相关权限。")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page in system settings.
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        getAdService().getActivity().startActivity(intent);
    }

    @Override
    public void initialize(Context context) {
        Logger.d(TAG, "初始小米广告SDK...");
        mContext = context;
        // Without the meta-data value, the SDK is never started, mInitSuccess stays false and the
        // saved request count is not restored.
        String appId = MetaUtils.getString(context, KEY_APP_ID);
        if (appId == null) {
            Logger.e(TAG, "initialize: 初始化小米广告SDK失败，appId=null.");
            return;
        }
        // Drops the first two characters of the meta-data value; a value shorter than two
        // characters throws here.
        appId = appId.substring(2);
        MimoSdk.setEnableUpdate(true);
        // Returns before init finishes, so the reward worker may still be null when the first
        // calls arrive.
        MimoSdk.init(context, appId, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                Logger.d(TAG, "onSdkInitSuccess: 小米广告初始化成功");
                mInitSuccess = true;
                createRewardVideoAdWorker();
            }

            @Override
            public void onSdkInitFailed() {
                Logger.d(TAG, "onSdkInitFailed: 小米广告SDK初始化失败");
            }
        });
        // Restored after init is started, so the rate cycle resumes from the persisted count.
        mInteractionRequestCount = Preferences.getLong(KEY_INTERACTION_REQUEST_COUNT);
    }

    @Override
    public boolean isRewardVideoAdReady() {
        // Requests missing permissions as a side effect; the return value depends only on the
        // worker's state.
        if (!PermissionsUtils.hasPermissions(mContext, NECESSARY_PERMS)) {
            PermissionsUtils.requestPermissions(getAdService().getActivity(), RC_PERMS, NECESSARY_PERMS);
        }
        return mRewardVideoAdWorker != null && mRewardVideoAdWorker.isReady();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_PERMS: {
                if (PermissionsUtils.checkGrantResults(grantResults)) {
                    Logger.d(TAG, "onRequestPermissionsResult: 权限已允许，预加载广告");
                    // After a grant, only the reward video is preloaded; interstitials wait for
                    // the next request.
                    preloadAds();
                } else {
                    Logger.d(TAG, "onRequestPermissionsResult: 权限被拒绝");
                    // The settings dialog appears only when the user has chosen never to be asked
                    // again, since the system will not prompt any more.
                    if (PermissionsUtils.perpetualDenied(getAdService().getActivity(), NECESSARY_PERMS)) {
                        Logger.d(TAG, "onRequestPermissionsResult: 权限被拒绝且不再询问");
                        showPermissionRationaleDialog();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void preloadAds() {
        if (mRewardVideoAdWorker != null) {
            try {
                // A worker that already holds a ready ad is left alone, so repeated calls never
                // discard a loaded video.
                if (!mRewardVideoAdWorker.isReady()) {
                    mRewardVideoAdWorker.recycle();
                    mRewardVideoAdWorker.load();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showInteractionAd(final Activity activity) {
        if (!mInitSuccess) {
            Logger.d(TAG, "showInteractionAd: 小米广告SDK初始化失败，跳过");
            return;
        }
        if (PermissionsUtils.hasPermissions(mContext, NECESSARY_PERMS)) {
            // The count is raised and saved before the config is fetched, so a failed fetch still
            // counts toward the rate.
            mInteractionRequestCount += 1L;
            Logger.d(TAG, "showInteractionAd: request count = "
                    + mInteractionRequestCount);
            Preferences.putLong(KEY_INTERACTION_REQUEST_COUNT, mInteractionRequestCount);
            if (mAdServiceConfig == null) {
                getAdService().loadAdServiceConfig(AdGenre.INTERACTION,
                        new ResultCallback<AdServiceConfig>() {
                            @Override
                            public void onFailed() {
                                Logger.d(TAG, "onFailed: 获取服务器广告配置失败");
                            }

                            @Override
                            public void onSucceed(AdServiceConfig result) {
                                Logger.d(TAG, "onSucceed: 获取服务器广告配置成功");
                                mAdServiceConfig = result;
                                loadInteractionAd(activity);
                            }
                        });
            } else {
                loadInteractionAd(activity);
            }
        } else {
            // Without permissions the request is not counted; a later grant preloads only the
            // reward video.
            PermissionsUtils.requestPermissions(activity, RC_PERMS, NECESSARY_PERMS);
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity, int actionId,
                                  RewardVideoAdEventListener listener) {
        // The base class sees the request first, before the listener is stored and the ad shown.
        super.showRewardVideoAd(activity, actionId, listener);
        mRewardVideoAdEventListener = listener;
        // A video that is not ready fails at once through onError; this method starts no load
        // itself.
        if (mRewardVideoAdWorker != null && mRewardVideoAdWorker.isReady()) {
            try {
                mRewardVideoAdWorker.show();
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError();
                }
            }
        } else if (listener != null) {
            listener.onError();
        }
    }
}
