/*
 * Stand-in for the Mimo ad SDK (an ad service that cannot be had here): only the members the
 * SDK's Mimo engine calls, with plain behaviour that lets the engine run.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_INTERSTITIAL,
    AD_REWARDED_VIDEO,
}
