/*
 * Callback contract with one method per ad event: show, click, close, reward and error.
 */
package com.garrezo.minisdk.ad.image;

public interface AdEventListener {

    void onShow();

    void onClick();

    void onClose();

    void onReward();

    void onError();
}
