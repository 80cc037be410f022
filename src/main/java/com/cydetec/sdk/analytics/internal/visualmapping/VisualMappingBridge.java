/*
 * A process-wide singleton that stands in for the VisualMappingApi and forwards each event to a
 * delegate installed with setVisualMappingApi. Until a delegate is set, or after it is cleared
 * with null, the click, check-change and list-item handlers all return 0 and isEnabled reports
 * false. handleExposeEvent never reaches the delegate and returns 1 for any input.
 */
package com.cydetec.sdk.analytics.internal.visualmapping;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.sdk.analytics.internal.event.CompoundButtonCheckChangeEvent;
import com.cydetec.sdk.analytics.internal.event.ListViewOnItemClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewExposeEvent;

public class VisualMappingBridge implements VisualMappingApi {

    /**
     * The nested holder class is initialised by the JVM the first time it is touched, so the
     * single instance is built lazily and exactly once without explicit locking.
     */
    public static class InstanceHolder {

        public static final VisualMappingBridge sInstance = new VisualMappingBridge();

        private InstanceHolder() {
        }
    }

    public static VisualMappingBridge getInstance() {
        return VisualMappingBridge.InstanceHolder.sInstance;
    }

    /**
     * This field is null until setVisualMappingApi is called, and every forwarding method checks
     * for null before using it.
     */
    @Nullable
    private VisualMappingApi mMappingApi;

    private VisualMappingBridge() {
    }

    @Nullable
    public VisualMappingApi getVisualMappingApi() {
        return mMappingApi;
    }

    @Override
    public int handleClickEvent(@NonNull View view, @NonNull ViewClickEvent extra) {
        // Reads the field once into a local so the null check and the call use the same reference,
        // even if setVisualMappingApi swaps the delegate in between.
        VisualMappingApi mMappingApi = this.mMappingApi;
        if (mMappingApi == null) {
            return 0;
        }
        return mMappingApi.handleClickEvent(view, extra);
    }

    public int handleExposeEvent(@NonNull View view, @NonNull ViewExposeEvent extra) {
        return 1;
    }

    @Override
    public int handleCompoundButtonCheckChangeEvent(@NonNull CompoundButton compoundButton,
                                                    @NonNull CompoundButtonCheckChangeEvent extra) {
        VisualMappingApi mMappingApi = this.mMappingApi;
        if (mMappingApi == null) {
            return 0;
        }
        return mMappingApi.handleCompoundButtonCheckChangeEvent(compoundButton, extra);
    }

    @Override
    public int handleListItemClickEvent(@NonNull AdapterView<? extends Adapter> adapterView,
                                        @NonNull View view,
                                        @NonNull ListViewOnItemClickEvent extra) {
        VisualMappingApi mMappingApi = this.mMappingApi;
        if (mMappingApi == null) {
            return 0;
        }
        return mMappingApi.handleListItemClickEvent(adapterView, view, extra);
    }

    @Override
    public boolean isEnabled() {
        VisualMappingApi mMappingApi = this.mMappingApi;
        // The result is true only when a delegate is installed and that delegate itself reports
        // enabled.
        return mMappingApi != null && mMappingApi.isEnabled();
    }

    public void setVisualMappingApi(@Nullable VisualMappingApi api) {
        mMappingApi = api;
    }

}
