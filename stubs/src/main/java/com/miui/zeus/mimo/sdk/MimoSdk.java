/*
 * Stand-in for the Mimo ad SDK (an ad service that cannot be had here): only the members the
 * SDK's Mimo engine calls, with plain behaviour that lets the engine run.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public final class MimoSdk {

    private MimoSdk() {
    }

    public static void setEnableUpdate(boolean enable) {
        // nothing to update here
    }

    /**
     * Initialization always succeeds, at once.
     */
    public static void init(Context context, String appId, String appKey, String appToken, IMimoSdkListener listener) {
        if (listener != null) {
            listener.onSdkInitSuccess();
        }
    }
}
