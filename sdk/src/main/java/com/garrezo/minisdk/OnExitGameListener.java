/*
 * Outcome of the exit prompt: onExit to leave the game, onCancel to stay.
 */
package com.garrezo.minisdk;

/**
 * 游戏退出事件的监听器。
 */
@Keep
public interface OnExitGameListener {

    void onExit();

    void onCancel();
}
