/*
 * Keeps one PageCollectorGroup per Activity and routes scroll, RecyclerView and list-adapter
 * callbacks to the matching group's collector manager. Each entry point finds the Activity from a
 * View, or takes it directly, and then gets the group for it or creates one on first use. A new
 * group is labelled with the Activity's uiCode or class name. Groups are dropped by
 * onActivityDestroyed, or when the WeakHashMap loses a collected Activity. The class is a
 * process-wide singleton reached through getInstance.
 */
package com.cydetec.sdk.analytics.internal.appstate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.internal.collector.PageCollectorGroup;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.utils.ScrollViewCollector;

import java.util.WeakHashMap;

public class PageDataManager {
    private static final String TAG = "PageDataManager";
    /**
     * The keys are weak, so a group does not keep its Activity alive, and an entry can vanish once
     * the Activity is collected even if onActivityDestroyed is never called.
     */
    private final WeakHashMap<Activity, PageCollectorGroup> mCollectorGroup = new WeakHashMap<>();

    public static PageDataManager getInstance() {
        return PageDataManager.InstanceHolder.sInstance;
    }

    @Nullable
    private PageCollectorGroup obtainCollectorGroup(@NonNull View view) {
        // Returns null when AnalyticsTools finds no Activity for the view, and the public callers
        // then skip collection.
        Activity activity = AnalyticsTools.getCurrentActivity(view);
        if (null == activity) {
            return null;
        } else {
            return obtainCollectorGroup(activity);
        }
    }

    public void beforeActivityLeave(@NonNull Activity activity) {
        // No null check is needed because the Activity overload always returns a group, creating
        // an empty one if this Activity had none.
        PageCollectorGroup collectorGroup = obtainCollectorGroup(activity);
        collectorGroup.beforeActivityLeave();
    }

    @Nullable
    public ScrollViewCollector obtainScrollCollector(@NonNull ScrollView scrollView) {
        PageCollectorGroup collectorGroup = obtainCollectorGroup(scrollView);
        if (null == collectorGroup) {
            return null;
        }
        return collectorGroup.mScrollViewCollectorManager.obtainScrollCollector(scrollView);
    }

    public void onActivityDestroyed(Activity activity) {
        mCollectorGroup.remove(activity);
    }

    /**
     * {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)}.
     * {@link Adapter#getView(int, View, ViewGroup)}.
     */
    public void onBindViewHolder(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter, @NonNull RecyclerView.ViewHolder holder, int position) {
        PageCollectorGroup collectorGroup = obtainCollectorGroup(holder.itemView);
        if (null != collectorGroup) {
            collectorGroup.mRecyclerCollectorManager.onBindViewHolder(adapter, holder, position);
        }
    }

    public void onListAdapterGetView(@NonNull Adapter adapter, @NonNull ViewGroup parent, int position) {
        PageCollectorGroup collectorGroup = obtainCollectorGroup(parent);
        if (null == collectorGroup) {
            return;
        }
        collectorGroup.mListAdapterCollectorManager.onListAdapterGetView(adapter, parent, position);
    }

    private PageDataManager() {

    }

    private PageCollectorGroup obtainCollectorGroup(@NonNull Activity activity) {
        PageCollectorGroup collectorGroup = mCollectorGroup.get(activity);
        if (null != collectorGroup) {
            return collectorGroup;
        }
        // This is reached only on first use for this Activity, so the uiCode is computed once and
        // passed to the new group; later uiCode changes are not re-read here.
        String uiCode = AnalyticsTools.getUiCodeOrClassName(activity);
        collectorGroup = new PageCollectorGroup(uiCode);
        mCollectorGroup.put(activity, collectorGroup);
        return collectorGroup;
    }

    /**
     * The holder class, and with it the singleton, is initialized on first access through
     * getInstance.
     */
    public static class InstanceHolder {
        public static PageDataManager sInstance = new PageDataManager();

        private InstanceHolder() {
        }
    }
}
