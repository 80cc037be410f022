/*
 * String key/value store contract: get one or all entries, put one, delete all.
 */
package com.renrevio.walletsdk.basicnetwork.cache;

import java.util.Map;

/**
 * Key/value store behind CacheManager.
 */
public interface CacheStore {

    void deleteAll();

    String get(String cacheKey);

    Map<String, String> getAll();

    void put(String cacheKey, String cacheValue);
}
