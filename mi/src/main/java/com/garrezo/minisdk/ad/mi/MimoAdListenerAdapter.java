package com.garrezo.minisdk.ad.mi;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;

/**
 * Empty defaults for the ad callbacks, so subclasses override only the events they need.
 */
public abstract class MimoAdListenerAdapter implements MimoAdListener {

    @Override
    public void onAdPresent() {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdFailed(String msg) {

    }

    @Override
    public void onAdLoaded(int size) {

    }

}
