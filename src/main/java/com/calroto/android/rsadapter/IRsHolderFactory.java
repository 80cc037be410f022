package com.calroto.android.rsadapter;

import android.view.ViewGroup;

/**
 * Creates the holder for a view type (the models' data style) of an {@link RsAdapter}.
 */
public interface IRsHolderFactory {
    RsHolder<?> createHolder(ViewGroup parent, int viewType);
}
