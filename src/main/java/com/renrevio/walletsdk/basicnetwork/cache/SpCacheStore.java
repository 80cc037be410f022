/*
 * Keeps string cache entries as key/value pairs in a private SharedPreferences file named by
 * cacheName, so each name gives a separate store.
 */
package com.renrevio.walletsdk.basicnetwork.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Map;

/**
 * 使用SP作为存储容器, 如果应用被卸载,那么对于的存储也会被清除
 * 因此适合存放<b>临时性数据</b>
 */
public class SpCacheStore implements CacheStore {
    private final SharedPreferences mSharedPreferences;

    public SpCacheStore(Context context, String cacheName) {
        AppMethodBeat.i(77916);
        mSharedPreferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        AppMethodBeat.o(77916);
    }


    @Override
    public void deleteAll() {
        AppMethodBeat.i(77932);
        if (mSharedPreferences != null) {
            // apply() updates the in-memory copy at once and writes the file in the background, so
            // a following get already sees the change.
            mSharedPreferences.edit().clear().apply();
        }
        AppMethodBeat.o(77932);
    }

    @Override
    public String get(String cacheKey) {
        AppMethodBeat.i(77924);
        if (mSharedPreferences != null) {
            // A missing key yields null, the same as when no preferences object exists.
            String result = mSharedPreferences.getString(cacheKey, null);
            AppMethodBeat.o(77924);
            return result;
        }
        AppMethodBeat.o(77924);
        return null;
    }

    @Override
    public Map<String, String> getAll() {
        AppMethodBeat.i(77939);
        if (mSharedPreferences != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) mSharedPreferences.getAll();
            AppMethodBeat.o(77939);
            return map;
        }
        AppMethodBeat.o(77939);
        return null;
    }

    @Override
    public void put(String cacheKey, String cacheValue) {
        AppMethodBeat.i(77928);
        if (mSharedPreferences != null) {
            // A null cacheValue removes the key instead of storing an entry.
            mSharedPreferences.edit().putString(cacheKey, cacheValue).apply();
        }
        AppMethodBeat.o(77928);
    }
}
