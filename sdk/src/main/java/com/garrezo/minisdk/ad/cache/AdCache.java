/*
 * Ads per AdGenre read from the front: check hasCachedAd, take getFirstCachedAd, then
 * removeFirstCachedAd.
 */
package com.garrezo.minisdk.ad.cache;

import com.garrezo.minisdk.ad.Ad;
import com.garrezo.minisdk.ad.AdGenre;

/**
 * Ads waiting to be shown, per genre.
 */
public interface AdCache {

    void cacheAd(AdGenre genre, Ad ad);

    void clear();

    void clear(AdGenre genre);

    <T extends Ad> T getFirstCachedAd(AdGenre genre);

    boolean hasCachedAd(AdGenre genre);

    void removeFirstCachedAd(AdGenre genre);
}
