/*
 * A game's reward video events: completion, close click, or error.
 */
package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.Keep;

/**
 * 激励视频广告事件监听器。
 */
@Keep
public interface RewardVideoAdEventListener {

    void onPlayCompleted();

    void onCloseClick();

    void onError();
}
