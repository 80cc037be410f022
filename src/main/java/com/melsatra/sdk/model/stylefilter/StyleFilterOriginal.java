/*
 * Singleton style filter that stands for no style: it names itself "Original" and has no image,
 * asset or JSON name.
 */
package com.melsatra.sdk.model.stylefilter;

public class StyleFilterOriginal extends StyleFilter {

    private static StyleFilterOriginal sInstance;

    private StyleFilterOriginal() {
    }

    public static StyleFilterOriginal getInstance() {
        if (sInstance == null) {
            sInstance = new StyleFilterOriginal();
        }
        return sInstance;
    }

    @Override
    public String getKey() {
        return "Original";
    }

    @Override
    public int getImageResId() {
        // -1 marks that there is no image resource.
        return -1;
    }

    @Override
    public String getText() {
        return "Original";
    }

    @Override
    public String getFilterName() {
        return "Original";
    }

    @Override
    public String getAssetPath() {
        // A null path makes the base loader return early, so data and dimensions stay null.
        return null;
    }

    @Override
    public String getJsonName() {
        return null;
    }

}
