/*
 * Stand-in for the Mimo ad SDK (an ad service that cannot be had here): only the members the
 * SDK's Mimo engine calls, with plain behaviour that lets the engine run.
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdLoaded(int size);
}
