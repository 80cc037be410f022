package com.calroto.android.rsadapter;

/**
 * A row of an {@link RsAdapter} list. The data style is the row's view type, which the
 * adapter's {@link IRsHolderFactory} turns into a holder.
 */
public interface IRsAdapterModel {
    int getDataStyle();
}
