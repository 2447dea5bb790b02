/*
 * Keeps ads in memory as one first-in, first-out queue per genre, so the oldest cached ad of a
 * genre is the one read by getFirstCachedAd and dropped by removeFirstCachedAd. Every method is
 * synchronized on the instance, so callers on different threads see one consistent map, and a
 * genre's queue is created on its first cacheAd.
 */
package com.garrezo.minisdk.ad.cache;

import com.garrezo.minisdk.ad.Ad;
import com.garrezo.minisdk.ad.AdGenre;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class InMemoryAdCache implements AdCache {
    /**
     * Insertion-ordered map from genre to its queue; a genre has no entry until an ad is cached
     * for it, and clear(genre) empties the queue but keeps the entry.
     */
    private final Map<AdGenre, Queue<Ad>> genreQueues;

    public InMemoryAdCache() {
        this.genreQueues = new LinkedHashMap<>();
    }

    @Override
    public synchronized void cacheAd(final AdGenre genre, final Ad ad) {
        Queue<Ad> queue = genreQueues.get(genre);
        if (queue == null) {
            queue = new LinkedList<>();
            queue.add(ad);
            genreQueues.put(genre, queue);
        } else {
            queue.add(ad);
        }
    }

    @Override
    public synchronized void clear() {
        // Every queue is emptied before the map itself is cleared, leaving no genre entries
        // behind.
        for (Map.Entry<AdGenre, Queue<Ad>> entry : genreQueues.entrySet()) {
            final Queue<Ad> queue = entry.getValue();
            if (queue != null) {
                queue.clear();
            }
        }
        this.genreQueues.clear();
    }

    @Override
    public synchronized void clear(final AdGenre genre) {
        final Queue<Ad> queue = genreQueues.get(genre);
        if (queue != null) {
            queue.clear();
        }
    }

    @Override
    public synchronized <T extends Ad> T getFirstCachedAd(final AdGenre genre) {
        final Queue<Ad> queue = genreQueues.get(genre);
        // Peek leaves the ad in place; null comes back both for an unknown genre and for an empty
        // queue, and the unchecked cast means a wrong subtype fails only at the caller's
        // assignment.
        if (queue != null) {
            //noinspection unchecked
            return (T) queue.peek();
        }
        return null;
    }

    @Override
    public synchronized boolean hasCachedAd(final AdGenre genre) {
        final Queue<Ad> queue = genreQueues.get(genre);
        // A genre emptied by clear(genre) still has a queue, so the size check decides that case.
        return queue != null && queue.size() > 0;
    }

    @Override
    public synchronized void removeFirstCachedAd(final AdGenre genre) {
        final Queue<Ad> queue = genreQueues.get(genre);
        if (queue != null) {
            // poll returns null on an empty queue, so calls after the queue empties change
            // nothing.
            queue.poll();
        }
    }
}
