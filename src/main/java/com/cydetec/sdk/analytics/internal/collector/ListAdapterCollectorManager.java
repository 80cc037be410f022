/*
 * Collects per-page list exposure for ListView or GridView style views. Each getView call climbs
 * from the parent view to the enclosing AdapterView and raises that view's maximum position.
 * beforeActivityLeave then reports one event per AdapterView and empties the map, so the next page
 * starts from nothing.
 */
package com.cydetec.sdk.analytics.internal.collector;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

public class ListAdapterCollectorManager {
    private static final String TAG = "ListAdapterCollectorMan";
    /**
     * Keyed by the AdapterView's identity hash, not by equals, so each view instance gets its own
     * collector.
     */
    private final SparseArray<ListAdapterCollector> mListCollector = new SparseArray<>();

    public void beforeActivityLeave() {
        int size = mListCollector.size();
        for (int i = 0; i < size; i++) {
            ListAdapterCollector adapterCollector = mListCollector.valueAt(i);
            adapterCollector.report();
        }

        // Clearing after reporting keeps a later leave from reporting the same views again.
        mListCollector.clear();
    }

    /**
     * Adapter的getView中调用
     *
     * @param adapter
     * @param parentView ListView/GridView
     * @param position
     */
    public void onListAdapterGetView(@NonNull Adapter adapter, @NonNull ViewGroup parentView, int position) {
        // Intended to be called from an adapter's getView with the parent it received.
        AdapterView adapterView = findAdapterView(parentView);

        if (adapterView == null) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.e(TAG,
                        "Adapter(%s) not attached to AdapterView, not collecting this AdapterView(ListView), parentView: %s",
                        AnalyticsTools.getClassName(adapter), AnalyticsTools.getClassName(parentView));
            }
            return;
        }

        int identityHashCode = System.identityHashCode(adapterView);
        ListAdapterCollector listAdapterCollector = mListCollector.get(identityHashCode);
        // The adapter passed on the first call for a view is the one kept; later calls with
        // another adapter only update the position.
        if (listAdapterCollector == null) {
            listAdapterCollector = new ListAdapterCollector(adapterView, adapter);
            mListCollector.put(identityHashCode, listAdapterCollector);
        }
        listAdapterCollector.updateMaxPosition(position);
    }


    @Nullable
    private static AdapterView findAdapterView(@NonNull ViewGroup parentView) {
        // 只向上寻找AdapterView
        ViewParent tempView = parentView;
        // The loop stops at the first parent that is not a ViewGroup, such as null at the top of
        // the tree, and then returns null. A ListView passed directly matches on the first check.
        while (tempView instanceof ViewGroup) {
            if (tempView instanceof AdapterView) {
                return (AdapterView) tempView;
            } else {
                tempView = tempView.getParent();
            }
        }
        return null;
    }
}
