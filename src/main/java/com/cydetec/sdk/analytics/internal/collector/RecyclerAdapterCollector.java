/*
 * Holds the highest bound position for one RecyclerView adapter and reports it with that adapter
 * to the dispatcher.
 */
package com.cydetec.sdk.analytics.internal.collector;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.internal.processor.AnalyticsEventDispatcher;

public class RecyclerAdapterCollector {
    private final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> mAdapter;
    private int mMaxItemPosition = 0;

    public RecyclerAdapterCollector(
            @NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        mAdapter = adapter;
    }

    public void updateMaxPosition(int maxItemPosition) {
        // Keeps the larger value; binding positions 5 then 3 leaves 5.
        this.mMaxItemPosition = maxItemPosition > this.mMaxItemPosition ? maxItemPosition : this.mMaxItemPosition;
    }

    public void report() {
        AnalyticsEventDispatcher.getInstance().onRecyclerAdapterEvent(mAdapter, mMaxItemPosition);
    }
}
