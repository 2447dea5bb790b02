/*
 * Stand-in for the Mimo ad SDK (an ad service that cannot be had here): only the members the
 * SDK's Mimo engine calls, with plain behaviour that lets the engine run.
 */
package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public interface IRewardVideoAdWorker {

    void setListener(MimoRewardVideoListener listener);

    void load();

    boolean isReady();

    void show();

    void recycle();
}
