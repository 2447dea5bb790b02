/*
 * Gives empty defaults for the three reward-video callbacks on top of MimoAdListenerAdapter, so
 * subclasses override only what they need.
 */
package com.garrezo.minisdk.ad.mi;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public abstract class MimoVideoAdListenerAdapter extends MimoAdListenerAdapter
        implements MimoRewardVideoListener {

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {

    }

}
