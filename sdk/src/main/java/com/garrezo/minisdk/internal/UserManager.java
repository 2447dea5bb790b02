/*
 * Keeps the device's unique user id, loaded from its own preferences file or fetched through
 * LoginManager.login. The constructor adopts a stored id or starts a fetch at once. requestUserId
 * answers at once when an id is known, otherwise it starts a fetch or waits for the running one.
 * requesting and pendingCallback let one running fetch answer a later caller, and both are cleared
 * when the reply arrives.
 */
package com.garrezo.minisdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.util.Logger;

public final class UserManager {

    private static final String TAG = "UserManager";


    private static final String PREFS_NAME = "hk_unique_user";
    private static final String KEY_UID = "UID";
    private static final String KEY_TOKEN = "TOKEN";

    private final SharedPreferences prefs;

    private String userId;
    private ResultCallback<String> pendingCallback;
    /**
     * True from the start of a fetch until its reply, so requestUserId knows whether to wait or
     * send.
     */
    private boolean requesting;

    public UserManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        String token = prefs.getString(KEY_TOKEN, null);
        // An id without a token counts as missing, so both are fetched again.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            // Started with no callback, so callers that arrive meanwhile are served through
            // pendingCallback.
            fetchUniqueUser(null);
        } else {
            userId = uid;
        }
    }

    private void fetchUniqueUser(final ResultCallback<String> callback) {
        requesting = true;
        LoginManager.login(new ResultCallback<UniqueUser>() {

            @Override
            public void onSucceed(UniqueUser user) {
                Logger.d(TAG, "获取唯一用户账号成功：" + user.toString());
                requesting = false;

                userId = user.getUserId();

                // Id and token are written together, which keeps the constructor's both-present
                // check true on the next start.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_UID, user.getUserId())
                        .putString(KEY_TOKEN, user.getSessionId());
                editor.apply();

                if (callback != null) {
                    callback.onSucceed(userId);
                }

                // Only one waiter is kept: a later requestUserId during the same fetch replaces
                // the earlier one.
                if (pendingCallback != null) {
                    pendingCallback.onSucceed(userId);
                    pendingCallback = null;
                }
            }

            @Override
            public void onFailed() {
                requesting = false;

                Logger.d(TAG, "获取唯一用户账号失败");

                if (callback != null) {
                    callback.onFailed();
                }

                if (pendingCallback != null) {
                    pendingCallback.onFailed();
                    pendingCallback = null;
                }
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    public void requestUserId(final ResultCallback<String> callback) {
        // Example: the constructor started a fetch, so requesting is true and caller A is stored
        // as pendingCallback. When the reply arrives, A gets the id and the slot is cleared.
        if (TextUtils.isEmpty(userId)) {
            if (requesting) {
                pendingCallback = callback;
            } else {
                fetchUniqueUser(callback);
            }
        } else {
            // Answers synchronously on the caller's thread, without a server call.
            callback.onSucceed(userId);
        }
    }
}
