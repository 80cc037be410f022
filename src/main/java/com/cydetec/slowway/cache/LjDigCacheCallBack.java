package com.cydetec.slowway.cache;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Called by LjDigCacheManager when enough events are cached (or the time buffer ran out).
 */
public interface LjDigCacheCallBack {

    /**
     * @param list the cached events; the manager clears it after this returns
     */
    void onReadyProcessCache(List<JsonElement> list);
}
