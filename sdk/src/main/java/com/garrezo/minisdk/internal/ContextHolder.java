package com.garrezo.minisdk.internal;

import android.content.Context;

import com.garrezo.minisdk.Keep;

/**
 * 提供SDK持有的Application Context
 */
@Keep
public final class ContextHolder {

    /**
     * Returns null until initialize has run in the main process.
     */
    public static Context getContext() {
        return GarreZoMiniSDKImpl.getInstance().getContext();
    }

}
