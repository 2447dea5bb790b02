/*
 * A process-wide singleton that relays the play screen's show, click, close, reward and error
 * events to one AdEventListener. Setting a listener replaces the previous one.
 */
package com.garrezo.minisdk.ad.image;

/**
 * Hands the play screen's events to the listener set last.
 */
public class AdEventDispatcher {

    private static final AdEventDispatcher instance = new AdEventDispatcher();

    /**
     * At most one listener at a time; while it is null, each notify call does nothing and the
     * event is dropped.
     */
    private AdEventListener listener;

    public static AdEventDispatcher getInstance() {
        return instance;
    }

    /**
     * Passing null detaches the current listener.
     */
    public void setEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void notifyShow() {
        if (listener != null) {
            listener.onShow();
        }
    }

    public void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    public void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void notifyReward() {
        if (listener != null) {
            listener.onReward();
        }
    }

    public void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }
}
