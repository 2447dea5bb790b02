/*
 * Creates an HKAdEngine bound to the given cache, so the common factory type can produce this
 * engine.
 */
package com.garrezo.minisdk.ad.image;

import com.garrezo.minisdk.ad.AbstractAdEngineFactory;
import com.garrezo.minisdk.ad.AdEngine;
import com.garrezo.minisdk.ad.cache.AdCache;

public class HKAdEngineFactory extends AbstractAdEngineFactory {
    @Override
    public AdEngine create(AdCache cache) {
        return new HKAdEngine(cache);
    }
}
