/*
 * Single entry point that receives hooked lifecycle, click, list, scroll and dialog callbacks and
 * forwards each to the AnalyticsEventProcessor singleton. The click, checked-change and list-item
 * callbacks first pass a duplicate-click check and return 2 without forwarding on a duplicate;
 * otherwise their int result comes from the processor. For stream type "0", activity events call
 * PageDataManager before the processor, and app events start the upload manager and send a local
 * broadcast after it. The class is marked @UiThread, so callers are expected to use the main
 * thread.
 */
package com.cydetec.sdk.analytics.internal.processor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.common.utils.ContextHolder;
import com.cydetec.sdk.analytics.dependency.AnalyticsOnClickListener;
import com.cydetec.sdk.analytics.dependency.HookResult;
import com.cydetec.sdk.analytics.internal.appstate.PageDataManager;
import com.cydetec.sdk.analytics.internal.event.AnalyticsComponentLifecycleEventCallbacks;
import com.cydetec.sdk.analytics.internal.event.AnalyticsViewEventsCallbacks;
import com.cydetec.sdk.analytics.internal.util.DuplicateClickEventDetector;

/**
 * Description: 事件处理主入口
 */
@UiThread
public class AnalyticsEventDispatcher implements AnalyticsViewEventsCallbacks,
        AnalyticsComponentLifecycleEventCallbacks {

    /**
     * Private, so the only instance is the one held by InstanceHolder.
     */
    private AnalyticsEventDispatcher() {
    }

    @Override
    public void onActivityEnterLeaveEvent(Activity activity, String streamType) {
        // With the literal on the left, equalsIgnoreCase also handles a null streamType. For "0",
        // beforeActivityLeave runs before the processor sees the event.
        if ("0".equalsIgnoreCase(streamType)) {
            PageDataManager.getInstance().beforeActivityLeave(activity);
        }

        final AnalyticsEventProcessor eventsProcessor = AnalyticsEventProcessor.getInstance();
        eventsProcessor.onActivityEnterLeaveEvent(activity, streamType);
    }

    @Override
    public void onAppStartStopEvent(String streamType) {
        // The processor always handles the event first. Upload and broadcast follow only for
        // stream type "0".
        AnalyticsEventProcessor eventsProcessor = AnalyticsEventProcessor.getInstance();
        eventsProcessor.onAppStartStopEvent(streamType);

        if ("0".equalsIgnoreCase(streamType)) {
            // The application context from ContextHolder feeds LocalBroadcastManager, which
            // delivers only inside this app process.
            Context context = ContextHolder.appContext();

            // 开始上传分析数据
            AnalyticsUploadManager.getInstance().startUploadAnalyticsData();

            // 通过广播通知注册了该广播的上传实例进行上传
            Intent intent = new Intent("sdk_cydetec_dig_upload_event_action");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void onPageEnterLeaveEvent(Activity activity, String streamType) {
        AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        eventProcessor.onPageEnterLeaveEvent(activity, streamType);
    }

    @Override
    @HookResult
    public int onViewClickEvent(@NonNull View view, @NonNull View.OnClickListener clickListener) {
        // 防抖
        if (DuplicateClickEventDetector.isDuplicateClick(view)) {
            // A duplicate returns 2 at once, so neither onPreClick nor the processor runs.
            return 2;
        }

        // 如果是AnalyticsOnClickListener的子类，在view onClick前调用 onPreClick方法
        if (clickListener instanceof AnalyticsOnClickListener) {
            ((AnalyticsOnClickListener) clickListener).onPreClick(view);
        }

        // Any onPreClick call above has already run when the processor handles the click.
        AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        return eventProcessor.onViewClickEvent(view, clickListener);
    }

    @HookResult
    @Override
    public int onCompoundButtonCheckedChange(@NonNull CompoundButton compoundButton, boolean isChecked) {
        // 防抖
        if (DuplicateClickEventDetector.isDuplicateClick(compoundButton)) {
            // The same duplicate check as for clicks, keyed on the button itself.
            return 2;
        }

        AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        return eventProcessor.onCompoundButtonCheckedChange(compoundButton, isChecked);
    }

    @HookResult
    @Override
    public int onListItemClickEvent(@NonNull AdapterView<? extends Adapter> parent, @NonNull final View view, int position, long id) {
        // 防抖
        if (DuplicateClickEventDetector.isDuplicateClick(view)) {
            // The check is keyed on the row view, not the AdapterView parent.
            return 2;
        }

        AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        return eventProcessor.onListItemClickEvent(parent, view, position, id);
    }

    @Override
    public void onListAdapterEvent(@NonNull final AdapterView absListView,
                                   @NonNull final Adapter adapter, int firstVisibleItem) {
        // List, recycler and scroll callbacks have no duplicate check and return nothing; they
        // only forward.
        final AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        eventProcessor.onListAdapterEvent(absListView, adapter, firstVisibleItem);
    }

    @Override
    public void onRecyclerAdapterEvent(@NonNull RecyclerView.Adapter recyclerViewAdapter, int firstVisibleItem) {
        final AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        eventProcessor.onRecyclerAdapterEvent(recyclerViewAdapter, firstVisibleItem);
    }

    @Override
    public void onScrollViewEvent(ScrollView scrollView, int semanticDistance, boolean isRefresh) {
        final AnalyticsEventProcessor eventProcessor = AnalyticsEventProcessor.getInstance();
        eventProcessor.onScrollViewEvent(scrollView, semanticDistance, isRefresh);
    }

    @HookResult
    @Override
    public int onDialogButtonClick(@NonNull DialogInterface dialog, int which) {
        // Dialog clicks skip duplicate detection and return the processor's result directly.
        return AnalyticsEventProcessor.getInstance().onDialogButtonClick(dialog, which);

    }

    public static AnalyticsEventDispatcher getInstance() {
        // The instance is created when InstanceHolder is first initialized, which the JVM does
        // once, on first access.
        return InstanceHolder.sInstance;
    }

    public static class InstanceHolder {
        public static AnalyticsEventDispatcher sInstance = new AnalyticsEventDispatcher();

        private InstanceHolder() {
        }
    }
}
