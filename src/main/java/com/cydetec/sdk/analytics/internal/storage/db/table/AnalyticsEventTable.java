/*
 * Holds only the column names of the events table; it can't be instantiated.
 */
package com.cydetec.sdk.analytics.internal.storage.db.table;

/**
 * Columns of the "events" table (see AnalyticsEventDbHelper).
 */
public final class AnalyticsEventTable {
    /**
     * Twenty-five names, "_id" first; a query given this array as its projection returns the
     * columns in this order.
     */
    public static final String[] COLUMNS = {
            "_id", "ucid", "pid", "ssid", "version", "sdk_ver", "cid", "net", "wifi", "page_title",
            "is_first_day", "is_first_time", "resume_from_background", "event_duration", "distinct_id",
            "net_provider", "ts", "longitude", "latitude", "ui_code", "class_name", "referer",
            "referer_class_name", "evt", "evt_data"};

    private AnalyticsEventTable() {
    }
}
