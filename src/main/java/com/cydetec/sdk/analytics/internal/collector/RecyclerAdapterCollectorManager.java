/*
 * Collects per-page RecyclerView exposure keyed by an id string derived from each adapter. Every
 * onBindViewHolder call resolves that id and raises the matching collector's maximum position.
 * beforeActivityLeave reports each collector and empties the map.
 */
package com.cydetec.sdk.analytics.internal.collector;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.internal.tag.ViewIdExtractor;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.Hashtable;
import java.util.Map;

public class RecyclerAdapterCollectorManager {
    private static final String TAG = "RecyclerAdapterCollectorManager";

    /**
     * Keyed by the id string, so two adapters that resolve to the same id share one collector and
     * the first adapter is the one reported.
     */
    private final Map<String, RecyclerAdapterCollector> mRecyclerCollector = new Hashtable<>();

    public void beforeActivityLeave() {
        // When RecyclerView is unavailable it returns before reporting and without clearing the
        // map.
        if (!ViewIdExtractor.RECYCLER_VIEW_AVAILABLE) {
            return;
        }

        for (RecyclerAdapterCollector collector : mRecyclerCollector.values()) {
            collector.report();
        }
        mRecyclerCollector.clear();
    }

    /**
     * {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)}
     *
     * @param adapter
     * @param holder
     * @param position
     */
    public void onBindViewHolder(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                 @NonNull RecyclerView.ViewHolder holder, int position) {

        String recyclerView;
        // Any Throwable from resolving the id is logged when logging is on, and this bind is
        // skipped.
        try {
            recyclerView = AnalyticsTools.getRecyclerViewIdFromAdapter(adapter);
        } catch (Throwable e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "onBindViewHolder e:" + e);
            }
            return;
        }

        // TextUtils.isEmpty treats null and the empty string alike, so either skips collection for
        // this bind.
        if (TextUtils.isEmpty(recyclerView)) {
            /**
             * 因为RecyclerView可以拥有多个Item类型,
             * viewTag这里其实不好确定元素ID, 比如头部布局, 尾部布局
             */
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.e(TAG, "%s do not provide any id info, ignored", adapter.getClass().getName());
            }
            return;
        }

        // The first bind for an id creates the collector; later binds only raise its maximum.
        RecyclerAdapterCollector recyclerAdapterCollector = mRecyclerCollector.get(recyclerView);
        if (recyclerAdapterCollector == null) {
            recyclerAdapterCollector = new RecyclerAdapterCollector(adapter);
            mRecyclerCollector.put(recyclerView, recyclerAdapterCollector);
        }
        recyclerAdapterCollector.updateMaxPosition(position);
    }
}
