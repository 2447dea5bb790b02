package com.garrezo.minisdk.ad;

/**
 * An ad held in an AdCache.
 */
public interface Ad {
}
