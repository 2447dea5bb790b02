/*
 * Checks that InMemoryAdCache keeps a first-in, first-out queue for each AdGenre. Clearing one
 * genre leaves the others untouched, and the cache can be used again after a clear. A second test
 * holds the cache's monitor on the test thread to show that removal and a full clear block while
 * it is held.
 */
package com.garrezo.minisdk.ad.cache;

import com.garrezo.minisdk.ad.Ad;
import com.garrezo.minisdk.ad.AdGenre;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InMemoryAdCacheTest {

    /**
     * Empty anonymous subclasses give three distinct instances, so assertSame can tell them apart.
     */
    private final Ad first = new Ad() {
    };
    private final Ad second = new Ad() {
    };
    private final Ad interaction = new Ad() {
    };

    @Test
    public void firstInFirstOutPerGenreAndClearOfOneGenre() {
        InMemoryAdCache cache = new InMemoryAdCache();
        // A genre that has never been filled gives null rather than an exception.
        assertNull(cache.getFirstCachedAd(AdGenre.REWARD_VIDEO));
        cache.cacheAd(AdGenre.REWARD_VIDEO, first);
        cache.cacheAd(AdGenre.INTERACTION, interaction);
        cache.cacheAd(AdGenre.REWARD_VIDEO, second);

        // The ad cached first comes out first, even though an INTERACTION ad was added between the
        // two.
        assertSame(first, cache.getFirstCachedAd(AdGenre.REWARD_VIDEO));
        cache.removeFirstCachedAd(AdGenre.REWARD_VIDEO);
        assertSame(second, cache.getFirstCachedAd(AdGenre.REWARD_VIDEO));

        // Clearing REWARD_VIDEO leaves the INTERACTION queue as it was.
        cache.clear(AdGenre.REWARD_VIDEO);
        assertFalse(cache.hasCachedAd(AdGenre.REWARD_VIDEO));
        assertTrue(cache.hasCachedAd(AdGenre.INTERACTION));
        cache.cacheAd(AdGenre.REWARD_VIDEO, first);
        assertSame(first, cache.getFirstCachedAd(AdGenre.REWARD_VIDEO));
    }

    @Test
    public void removalAndClearWaitForACacheInProgressOnAnotherThread() throws Exception {
        final InMemoryAdCache cache = new InMemoryAdCache();
        cache.cacheAd(AdGenre.REWARD_VIDEO, first);
        // Covers two kinds of access: removing the head of one genre, and the no-argument clear of
        // all genres.
        for (Runnable access : new Runnable[]{() -> cache.removeFirstCachedAd(AdGenre.REWARD_VIDEO), cache::clear}) {
            Thread other = new Thread(access);
            // holds the lock that cacheAd takes
            synchronized (cache) {
                other.start();
                // join(200) returns while the other thread is still blocked, and isAlive shows
                // that it is waiting for the monitor held here.
                other.join(200);
                assertTrue(other.isAlive());
            }
            // Once the monitor is released, the blocked access can finish.
            other.join();
        }
        // The removal took the only ad and the clear emptied everything, so nothing is left.
        assertNull(cache.getFirstCachedAd(AdGenre.REWARD_VIDEO));
    }
}
