/*
 * Stand-in for the Mimo ad SDK (an ad service that cannot be had here): only the members the
 * SDK's Mimo engine calls, with plain behaviour that lets the engine run.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public final class AdWorkerFactory {

    private AdWorkerFactory() {
    }

    /**
     * An interstitial worker: load makes an ad ready, show presents it once.
     */
    public static IAdWorker getAdWorker(Context context, ViewGroup container, final MimoAdListener listener, AdType type) {
        return new IAdWorker() {
            private boolean ready;

            @Override
            public void load(String codeId) {
                ready = true;
                listener.onAdLoaded(1);
            }

            @Override
            public void show() {
                if (ready) {
                    ready = false;
                    listener.onAdPresent();
                }
            }

            @Override
            public void recycle() {
                // a loaded ad is kept
            }
        };
    }

    /**
     * A reward video worker: load makes an ad ready, show plays it through and uses it up.
     */
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String codeId, AdType type) {
        return new IRewardVideoAdWorker() {
            private MimoRewardVideoListener listener;
            private boolean ready;

            @Override
            public void setListener(MimoRewardVideoListener listener) {
                this.listener = listener;
            }

            @Override
            public void load() {
                ready = true;
                listener.onAdLoaded(1);
            }

            @Override
            public boolean isReady() {
                return ready;
            }

            @Override
            public void show() {
                if (!ready) {
                    throw new IllegalStateException("no ad loaded");
                }
                ready = false;
                listener.onVideoStart();
                listener.onVideoComplete();
                listener.onAdDismissed();
            }

            @Override
            public void recycle() {
                // a loaded ad is kept
            }
        };
    }
}
