/*
 * Caches text under string keys in an SpCacheStore and keeps each key's store time and expire
 * interval in a separate settings file through SpUtil. If a CacheEncrypt is set, put encrypts the
 * content and get and getAll decrypt it. Reads go through prepare, so expired entries stay stored
 * but are not returned. Callers chain put calls and then call setLocalExpire, which gives every
 * key put since the last call the same lifetime. Instances come only from Builder, which defaults
 * the mode to NO_CACHE.
 */
package com.renrevio.walletsdk.basicnetwork.cache;

import android.content.Context;

import com.renrevio.walletsdk.basicnetwork.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheManager {

    /**
     * Settings file for per-key metadata: key plus SP_STORE_TIME holds when the entry was stored,
     * and key plus SP_CACHE_EXPIRE holds its lifetime in milliseconds.
     */
    private static String SP_CACHE_SETTING_FILENAME = "net_cached_setting";
    private static String SP_CACHE_EXPIRE = "_expire";
    private static String SP_STORE_TIME = "_store";

    private Context mContext;
    private CacheStore mCacheStore;
    private CacheEncrypt mIsEncrypt;
    private CacheMode mCacheMode;
    /**
     * Keys put since the last setLocalExpire; that call sets the expire for all of them and then
     * empties the list.
     */
    private List<String> keyList;

    /**
     * Checks whether a cached entry for the key may be used: caching must be enabled,
     * the entry must have a store time, and it must not be past its expire interval
     * (an expire of -1 means it never expires).
     */
    private boolean prepare(String cacheKey) {

        if (mCacheMode == CacheMode.NO_CACHE) {
            return false;
        }

        Long storeTime = SpUtil.getLong(mContext, SP_CACHE_SETTING_FILENAME, cacheKey + SP_STORE_TIME, -1L);
        Long expire = SpUtil.getLong(mContext, SP_CACHE_SETTING_FILENAME, cacheKey + SP_CACHE_EXPIRE, -1L);

        if (-1 == storeTime) {
            return false;
        }

        if (-1 == expire) {
            return true;
        }

        // Example: stored at 1000 ms with expire 500, a read at 1400 gives 400 <= 500 and is
        // allowed, but a read at 1600 gives 600 and is refused.
        return System.currentTimeMillis() - storeTime <= expire;
    }

    private void setCacheMode(CacheMode mode) {
        this.mCacheMode = mode;
    }

    private void setCacheStore(CacheStore cacheStore) {
        this.mCacheStore = cacheStore;
    }

    private void setEncrypt(CacheEncrypt isEncrypt) {
        this.mIsEncrypt = isEncrypt;
    }

    /**
     * Also clears the settings file, so no store time or expire is left for the removed entries.
     */
    public void deleteAll() {
        mCacheStore.deleteAll();
        SpUtil.deleteAll(mContext, SP_CACHE_SETTING_FILENAME);
    }

    /**
     * Null whenever prepare refuses the key, which includes every call in NO_CACHE mode.
     */
    public String get(String key) {

        if (prepare(key)) {
            String content = mCacheStore.get(key);
            if (mIsEncrypt != null) {
                content = mIsEncrypt.decrypt(content);
            }
            return content;
        }
        return null;
    }

    /**
     * Keys that fail prepare are skipped, so the list can be shorter than the store; its order
     * follows the map that the store returns.
     */
    public List<String> getAll() {
        Map<String, String> map = mCacheStore.getAll();
        List<String> values = new ArrayList<>();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (prepare(entry.getKey())) {
                if (mIsEncrypt != null) {
                    values.add(mIsEncrypt.decrypt(entry.getValue()));
                } else {
                    values.add(entry.getValue());
                }
            }
        }
        return values;
    }


    /**
     * Stores even in NO_CACHE mode. Putting an existing key again refreshes its store time and
     * resets its expire to -1.
     */
    public CacheManager put(String key, String content) {
        if (mIsEncrypt != null) {
            content = mIsEncrypt.encrypt(content);
        }

        if (keyList != null) {
            keyList.add(key);
        }

        mCacheStore.put(key, content);
        SpUtil.putLong(mContext, SP_CACHE_SETTING_FILENAME, key + SP_STORE_TIME, System.currentTimeMillis());
        // No expiry until setLocalExpire is called for the keys collected in keyList
        SpUtil.putLong(mContext, SP_CACHE_SETTING_FILENAME, key + SP_CACHE_EXPIRE, -1L);

        return this;
    }

    /**
     * Example: put(a).put(b).setLocalExpire(60000) makes a and b readable for one minute, each
     * counted from its own store time.
     */
    public CacheManager setLocalExpire(long expire) {
        for (String key : keyList) {
            SpUtil.putLong(mContext, SP_CACHE_SETTING_FILENAME, key + SP_CACHE_EXPIRE, expire);
        }

        keyList.clear();
        return this;
    }

    public static class Builder {
        private final String DEFAULT_CACHE_FILE = "basic_network_cache";

        private CacheEncrypt mIsEncrypt;
        private Context mContext;
        private String fileName;
        private CacheMode mCacheMode;

        public Builder(Context context) {
            fileName = DEFAULT_CACHE_FILE;
            mContext = context;
        }

        public Builder(Context context, String filename) {
            fileName = filename;
            mContext = context;
        }


        public Builder setCacheMode(CacheMode mode) {
            mCacheMode = mode;
            return this;
        }

        public Builder setIsEncrypt(CacheEncrypt isEncrypt) {
            mIsEncrypt = isEncrypt;
            return this;
        }

        /**
         * Without setCacheMode the manager is built in NO_CACHE, so get returns null and getAll
         * returns an empty list.
         */
        public CacheManager build() {
            CacheManager cacheManager = new CacheManager(mContext, fileName);

            if (mIsEncrypt != null) {
                cacheManager.setEncrypt(mIsEncrypt);
            }

            if (mCacheMode != null) {
                cacheManager.setCacheMode(mCacheMode);
            } else {
                cacheManager.setCacheMode(CacheMode.NO_CACHE);
            }

            return cacheManager;
        }

    }

    /**
     * The content store uses the given file name and is separate from the metadata file.
     */
    private CacheManager(Context mContext, String filename) {
        this.mContext = mContext;
        keyList = new ArrayList<>();

        if (mCacheStore == null) {
            mCacheStore = new SpCacheStore(mContext, filename);
        }
    }


}
