/*
 * Static entry points called from hooked framework callbacks, each forwarding to an SDK singleton.
 * Binding and getView calls go to PageDataManager; clicks and check changes go to
 * AnalyticsEventDispatcher, whose int result is returned to the hook. Arguments declared Nullable
 * are screened here before forwarding.
 */
package com.cydetec.sdk.analytics.gradle;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.dependency.HookResult;
import com.cydetec.sdk.analytics.internal.appstate.PageDataManager;
import com.cydetec.sdk.analytics.internal.processor.AnalyticsEventDispatcher;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

public class AnalyticsEventsBridge {

    private static final String TAG = "AnalyticsEventsBridge";

    /**
     * hook RecyclerView.Adapter#onBindViewHolder(...)
     */
    public static void onBindViewHolder(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                        @NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // No null check here; the adapter and holder are declared NonNull and passed straight
        // through.
        PageDataManager.getInstance().onBindViewHolder(adapter, viewHolder, position);
    }

    /**
     * hook CompoundButton#onCheckedChanged(...)
     */
    @HookResult
    public static int onCompoundButtonCheckedChange(@Nullable CompoundButton compoundButton, boolean isChecked) {
        // A null button returns 2 without dispatching; each HookResult method here returns 2 for a
        // missing argument.
        if (compoundButton == null) {
            return 2;
        }
        return AnalyticsEventDispatcher.getInstance().onCompoundButtonCheckedChange(compoundButton, isChecked);
    }

    /**
     * hook DialogInterface.OnClickListener#onClick(...)
     */
    @HookResult
    public static int onDialogButtonClick(@Nullable DialogInterface dialog, int which) {
        if (dialog == null) {
            return 2;
        }
        return AnalyticsEventDispatcher.getInstance().onDialogButtonClick(dialog, which);
    }

    /**
     * hook AdapterView.OnItemClickListener#onItemClick(...)
     */
    @HookResult
    public static int onItemClick(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
        // Both the row view and the parent list are needed, so either being null ends the call
        // with 2.
        if (view == null || parent == null) {
            return 2;
        }
        return AnalyticsEventDispatcher.getInstance().onListItemClickEvent(parent, view, position, id);
    }

    /**
     * hook Adapter#getView(...)
     */
    public static void onListAdapterGetView(@NonNull Adapter adapter, @Nullable ViewGroup parentView, int position) {
        // With a null parent nothing is forwarded; the adapter's class name is logged only when
        // logging is on.
        if (parentView == null) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.d(TAG, "parentView is null, skip. adapter: %s", AnalyticsTools.getClassName(adapter));
            }
            return;
        }
        PageDataManager.getInstance().onListAdapterGetView(adapter, parentView, position);
    }

    /**
     * hook View.OnClickListener#onClick(...)
     */
    @HookResult
    public static int onViewClick(@Nullable View view, @NonNull View.OnClickListener onClickListener) {
        // Only the view is checked; onClickListener is declared NonNull and forwarded unchecked.
        if (view == null) {
            return 2;
        }
        return AnalyticsEventDispatcher.getInstance().onViewClickEvent(view, onClickListener);
    }

}
