/*
 * One entry of a share list holding a tag, label text, an image id and a showRed flag; every entry
 * reports adapter style 0.
 */
package com.lansaren.dimensionplus.share;

import androidx.annotation.Keep;

import com.calroto.android.rsadapter.IRsAdapterModel;

@Keep
public class ShareItemModel implements IRsAdapterModel {
    public String tag;
    public String shareText;
    public int shareImageId;
    public boolean showRed = false;

    public ShareItemModel(String tag,int shareImageId, String shareText, boolean showRed) {
        this.tag = tag;
        this.shareImageId = shareImageId;
        this.shareText = shareText;
        this.showRed = showRed;
    }

    @Override
    public int getDataStyle() {
        return 0;
    }
}
