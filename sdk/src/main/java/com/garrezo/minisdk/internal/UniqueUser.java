/*
 * Gson model of the server's user reply, with the JSON keys userid, sessionid and ad_freq bound to
 * fields.
 */
package com.garrezo.minisdk.internal;

import com.google.gson.annotations.SerializedName;

public class UniqueUser {

    @SerializedName("userid")
    private String userId;
    @SerializedName("sessionid")
    private String sessionId;
    /**
     * Reward-video display limit that LoginManager hands to RewardVideoAdLimiter. It stays 0 when
     * the reply omits it.
     */
    @SerializedName("ad_freq")
    private int adFreq;//广告频次

    public String getUserId() {
        return userId;
    }

    public void setAdFreq(int freq){adFreq = freq;}

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getAdFreq() {return adFreq;}

    /**
     * Prints the session id under the label token, the key UserManager stores it under. The ad
     * frequency is left out.
     */
    @Override
    public String toString() {
        return "UniqueUser{" +
                "uid='" + userId + '\'' +
                ", token='" + sessionId + '\'' +
                '}';
    }
}
