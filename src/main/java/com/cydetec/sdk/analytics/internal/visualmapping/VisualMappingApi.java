package com.cydetec.sdk.analytics.internal.visualmapping;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.cydetec.sdk.analytics.internal.event.CompoundButtonCheckChangeEvent;
import com.cydetec.sdk.analytics.internal.event.ListViewOnItemClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickEvent;

/**
 * for visual mapping api
 */
public interface VisualMappingApi {

    /**
     * when view click event occurs
     *
     * @param view  did click
     * @param extra click event related extras
     * @return handling result code
     */
    int handleClickEvent(@NonNull View view, @NonNull ViewClickEvent extra);

    /**
     * when view checked change event occurs
     *
     * @param compoundButton compound button
     * @param extra          event extra for this event
     * @return handling result code
     */
    int handleCompoundButtonCheckChangeEvent(@NonNull CompoundButton compoundButton,
                                             @NonNull CompoundButtonCheckChangeEvent extra);

    /**
     * when ListView onItemClick occurs
     *
     * @param adapterView ListView/GridView
     * @param view        clicked itemview
     * @param extra       event extra for this event
     * @return handling result code
     */
    int handleListItemClickEvent(@NonNull AdapterView<? extends Adapter> adapterView,
                                 @NonNull View view,
                                 @NonNull ListViewOnItemClickEvent extra);

    /**
     * whether visual mapping is in use
     *
     * @return true for in use, false for not
     */
    boolean isEnabled();
}
