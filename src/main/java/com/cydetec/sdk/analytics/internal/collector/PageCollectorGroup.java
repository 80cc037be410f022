/*
 * Groups the scroll, list and RecyclerView collector managers for one page id, so that one
 * beforeActivityLeave call reports and resets all three.
 */
package com.cydetec.sdk.analytics.internal.collector;

import androidx.annotation.NonNull;

public class PageCollectorGroup {
    /**
     * Activity/Fragment
     */
    public final String mPageId;

    public final ScrollViewCollectorManager mScrollViewCollectorManager;
    public final ListAdapterCollectorManager mListAdapterCollectorManager;
    public final RecyclerAdapterCollectorManager mRecyclerCollectorManager;

    public PageCollectorGroup(@NonNull String pageId) {
        mPageId = pageId;
        mScrollViewCollectorManager = new ScrollViewCollectorManager();
        mListAdapterCollectorManager = new ListAdapterCollectorManager();
        mRecyclerCollectorManager = new RecyclerAdapterCollectorManager();
    }

    /**
     * Scroll views report first, then list views, then RecyclerViews, each manager clearing its
     * own entries.
     */
    public void beforeActivityLeave() {
        mScrollViewCollectorManager.beforeActivityLeave();
        mListAdapterCollectorManager.beforeActivityLeave();
        mRecyclerCollectorManager.beforeActivityLeave();
    }
}
