/*
 * Describes one style filter built from an image resource, a text resource, a JSON name and an
 * asset path. The base class loads the LUT from that asset path and stores the last-used time
 * under the JSON name.
 */
package com.melsatra.sdk.model.stylefilter;

import com.melsatra.sdk.util.ApplicationContextUtils;

public class StyleFilterCommon extends StyleFilter {

    private int mRes;
    private String mText;
    private String mFilterName;
    private String mAssetPath;
    private String mJsonName;
    private String mKey;

    /**
     * jsonName serves as the key, the JSON name and the suffix of the filter name, so "warm" gives
     * the filter name "LutFile_warm". The label string is resolved once here through the
     * application context.
     */
    public StyleFilterCommon(int res, int textRes, String jsonName, String assetPath) {
        mRes = res;
        mText = ApplicationContextUtils.getApplicationContext().getString(textRes);
        mJsonName = jsonName;
        mFilterName = "LutFile_" + mJsonName;
        mAssetPath = assetPath;
        mKey = jsonName;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public int getImageResId() {
        return mRes;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getFilterName() {
        return mFilterName;
    }

    @Override
    public String getAssetPath() {
        return mAssetPath;
    }

    @Override
    public String getJsonName() {
        return mJsonName;
    }

}
