/*
 * Wraps a reward video ad so it fits an AdCache, which stores Ad values; HKAdEngine unwraps it
 * with getAd before playing.
 */
package com.garrezo.minisdk.ad.image;

import com.garrezo.minisdk.ad.Ad;

public class CachedRewardVideoAd implements Ad {
    private HKRewardVideoAd ad;

    public CachedRewardVideoAd(HKRewardVideoAd ad) {
        this.ad = ad;
    }

    public static CachedRewardVideoAd wrap(HKRewardVideoAd ad) {
        return new CachedRewardVideoAd(ad);
    }

    public HKRewardVideoAd getAd() {
        return ad;
    }
}
