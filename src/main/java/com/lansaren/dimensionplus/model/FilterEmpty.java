/*
 * Marks an empty-filter row for an RsAdapter list by reporting a fixed style number as its data
 * style.
 */
package com.lansaren.dimensionplus.model;

import androidx.annotation.Keep;

import com.calroto.android.rsadapter.IRsAdapterModel;

import java.io.Serializable;

@Keep
public class FilterEmpty implements Serializable, IRsAdapterModel {
    private static final long serialVersionUID = 1L;//生成序列化ID

    /**
     * The field is static and mutable, so changing it changes the style that every instance
     * reports.
     */
    public static int style = 753720469;

    @Override
    public int getDataStyle() {
        return style;
    }

}
