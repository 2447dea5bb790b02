package com.garrezo.minisdk.internal.stats;

import android.app.Activity;
import android.content.Context;

/**
 * A statistics report that follows the game's events.
 */
public interface DataReport {

    void initialize(Context context);

    void onGamePause(Activity activity);

    void onGameResume(Activity activity);

    void reportPurchase();

    void reportRegister();
}
