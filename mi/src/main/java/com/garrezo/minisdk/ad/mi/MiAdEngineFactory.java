/*
 * Supplies the Mimo ad engine: every create call builds a new MiAdEngineImpl and ignores the
 * passed cache.
 */
package com.garrezo.minisdk.ad.mi;

import com.garrezo.minisdk.ad.AbstractAdEngineFactory;
import com.garrezo.minisdk.ad.AdEngine;
import com.garrezo.minisdk.ad.cache.AdCache;

public class MiAdEngineFactory extends AbstractAdEngineFactory {

    @Override
    public AdEngine create(AdCache adCache) {
        return new MiAdEngineImpl();
    }
}
