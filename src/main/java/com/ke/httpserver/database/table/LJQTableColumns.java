/*
 * Projections for reading the APM tables. The netstats arrays append sid, then s3filepath, to the
 * base seven, so indexes 0 to 6 mean the same column in all three record projections.
 */
package com.ke.httpserver.database.table;

/**
 * Columns read from the APM tables.
 */
public final class LJQTableColumns {

    public static final String[] COLUMNS = {"_id", "list", "timestamp", "type", "url", "is_upload", "record_tag"};

    public static final String[] NETSTATS_COLUMNS = {"_id", "list", "timestamp", "type", "url", "is_upload",
            "record_tag", "sid"};

    public static final String[] NETSTATS_DETAIL_COLUMNS = {"_id", "list", "timestamp", "type", "url", "is_upload",
            "record_tag", "sid", "s3filepath"};

    public static final String[] COMMON_COLUMNS = {"_id", "udid", "idfp", "idfi", "sid", "channel"};

    private LJQTableColumns() {
    }
}
