package com.cydetec.sdk.analytics.utils;

/**
 * Collects the scroll distance of a ScrollView; the view forwards onScrollChanged to it.
 */
public interface ScrollViewCollector {
    void onScrollChanged(int t, int oldt);
}
