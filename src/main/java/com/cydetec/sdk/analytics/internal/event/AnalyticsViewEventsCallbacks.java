/*
 * Declares the UI-thread callbacks through which widget activity reaches the analytics layer:
 * adapter binding for RecyclerView and AdapterView lists, ScrollView scrolling, and clicks or
 * check changes on views, list items, dialog buttons and compound buttons.
 */
package com.cydetec.sdk.analytics.internal.event;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.dependency.HookResult;

/**
 * 与控件事件相关的回调
 */
@UiThread
public interface AnalyticsViewEventsCallbacks {
    /**
     * firstItemIndex is passed as a plain int; nothing in the signature limits its range.
     */
    @UiThread
    void onRecyclerAdapterEvent(@NonNull RecyclerView.Adapter adapter, int firstItemIndex);

    @UiThread
    void onListAdapterEvent(@NonNull AdapterView adapter, @NonNull Adapter listAdapter, int firstItemIndex);

    /**
     * reachesBottom tells whether the scroll position is at the bottom of the ScrollView,
     * alongside the raw scrollY.
     */
    @UiThread
    void onScrollViewEvent(final ScrollView scrollView, final int scrollY, boolean reachesBottom);

    @UiThread
    @HookResult
    int onViewClickEvent(@NonNull View view, @NonNull View.OnClickListener listener);

    @UiThread
    @HookResult
    int onListItemClickEvent(@NonNull AdapterView<? extends Adapter> parent, @NonNull View view, int position, long itemId);

    /**
     * which is the dialog button or item value as Android hands it to a DialogInterface click
     * listener.
     */
    @UiThread
    @HookResult
    int onDialogButtonClick(@NonNull DialogInterface dialog, int which);

    @UiThread
    @HookResult
    int onCompoundButtonCheckedChange(@NonNull CompoundButton buttonView, boolean isChecked);
}
