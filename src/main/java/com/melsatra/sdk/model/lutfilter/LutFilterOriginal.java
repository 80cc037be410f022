/*
 * Singleton LUT filter that means no colour lookup: it has no table and no dimensions, and only
 * its name "LutOff" sets it apart.
 */
package com.melsatra.sdk.model.lutfilter;

public class LutFilterOriginal extends LutFilter {

    private static LutFilterOriginal sInstance;

    private LutFilterOriginal() {
    }

    public static LutFilterOriginal getInstance() {
        if (sInstance == null) {
            sInstance = new LutFilterOriginal();
        }
        return sInstance;
    }

    /**
     * Null marks that there is no table, not an empty array.
     */
    @Override
    public byte[] getData() {
        return null;
    }

    @Override
    public float[] getDimensions() {
        return null;
    }

    @Override
    public String getFilterName() {
        return "LutOff";
    }

}
