/*
 * Maps stored string values to style, LUT and beauty filter objects, and back again. A style value
 * is a filter name containing one underscore, then another underscore and an intensity, so it
 * splits into three parts. A beauty value is "none" or "Beautify" followed by a level. Empty,
 * unknown or malformed input falls back to the original style filter, the original or LUT filter,
 * level 0 or intensity 0.7 instead of failing.
 */
package com.melsatra.sdk.util;

import android.text.TextUtils;

import com.melsatra.sdk.model.lutfilter.LutFilter;
import com.melsatra.sdk.model.lutfilter.LutFilterLut;
import com.melsatra.sdk.model.lutfilter.LutFilterOriginal;
import com.melsatra.sdk.model.stylefilter.StyleFilter;
import com.melsatra.sdk.model.stylefilter.StyleFilterOriginal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterUtils {

    public static final float DEFAULT_FILTER_STRENGTH = 0.7f;

    /**
     * Only the original style filter is registered at class load. getSupportedStyleFilterList
     * returns this same mutable list, so anything callers add also affects the lookups.
     */
    private static List<StyleFilter> sSupportedFilters = new ArrayList<StyleFilter>();


    static {
        sSupportedFilters.add(StyleFilterOriginal.getInstance());
    }

    /**
     * Matches on the JSON name rather than the filter name, and returns the original filter when
     * nothing matches.
     */
    public static StyleFilter getFilterByJsonname(String jsonname) {
        for (StyleFilter filter : sSupportedFilters) {
            if (filter.getJsonName().equals(jsonname)) {
                return filter;
            }
        }
        return StyleFilterOriginal.getInstance();
    }

    public static List<StyleFilter> getSupportedStyleFilterList() {
        return sSupportedFilters;
    }

    public static List<Integer> getSupportedBeautyFilterLevelList() {
        return Arrays.asList(0, 1, 2, 3, 4, 5);
    }

    /**
     * Builds a new list on each call, with the original filter first and the LUT filter second.
     */
    public static List<LutFilter> getSupportedLutFilterList() {
        ArrayList<LutFilter> supportedList = new ArrayList<>();
        supportedList.add(LutFilterLut.getInstance());
        //插入到最前面
        supportedList.add(0, LutFilterOriginal.getInstance());
        return supportedList;
    }

    public static LutFilter getLutFilterFromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return LutFilterOriginal.getInstance();
        }
        for (LutFilter lutFilter : getSupportedLutFilterList()) {
            if (value.equals(lutFilter.getFilterName())) {
                return lutFilter;
            }
        }
        // Any non-empty value that matches no supported name gives the LUT filter, not the
        // original.
        return LutFilterLut.getInstance();
    }

    public static StyleFilter getStyleFilterFromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return StyleFilterOriginal.getInstance();
        }
        String[] split = value.split("_");
        // For example, "abc_def_0.5" splits into three parts, and the name looked up is "abc_def".
        // Any other part count falls back to the original filter.
        if (split.length == 3) {
            String filterName = split[0] + "_" + split[1];
            for (StyleFilter styleFilter : getSupportedStyleFilterList()) {
                if (TextUtils.equals(styleFilter.getFilterName(), filterName)) {
                    return styleFilter;
                }
            }
            return StyleFilterOriginal.getInstance();
        } else {
            return StyleFilterOriginal.getInstance();
        }
    }

    public static float getStyleFilterIntensityFromValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return DEFAULT_FILTER_STRENGTH;
        }
        String[] split = value.split("_");
        if (split.length == 3) {
            try {
                // "abc_def_0.5" gives 0.5. A non-numeric third part is logged and gives the
                // default 0.7.
                return Float.parseFloat(split[2]);
            } catch (Exception e) {
                e.printStackTrace();
                return DEFAULT_FILTER_STRENGTH;
            }
        } else {
            return DEFAULT_FILTER_STRENGTH;
        }
    }

    public static String getStyleFilterValueFromFilterAndIntensity(StyleFilter filter, float intensity) {
        // Float-to-string conversion turns 0.7f into "0.7". A filter name with one underscore
        // therefore yields the three-part form the parsers expect.
        return filter.getFilterName() + "_" + intensity;
    }

    public static int getBeautyFilterLevelFromValue(String value) {
        if (TextUtils.isEmpty(value) || value.equals("none")) {
            return 0;
        }
        try {
            // "Beautify3" gives 3. A bare "3" also parses, and any non-numeric remainder gives 0.
            return Integer.valueOf(value.replaceFirst("Beautify", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getBeautyFilterValueFromLevel(int level) {
        // Level 0 is written as "none", which getBeautyFilterLevelFromValue reads back as 0.
        if (level == 0) {
            return "none";
        } else {
            return "Beautify" + level;
        }
    }

}
