package com.renrevio.walletsdk.basicnetwork.cache;

/**
 * Whether CacheManager serves stored values.
 */
public enum CacheMode {
    NO_CACHE,
    DEFAULT
}
