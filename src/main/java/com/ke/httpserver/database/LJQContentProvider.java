/*
 * Exposes the SDK's SQLite tables through a content provider whose authority is the app package
 * name plus ".LJQProvider". Each URI path is matched to a table name and to one of three database
 * helpers: crash, common and system log use LJQDbHelper, the netstats tables use
 * LJQNetstatsDbHelper, and custom error and event use LJQCustomDbHelper. query, insert, update,
 * delete and bulkInsert forward to that helper and send a change notification when rows changed.
 * call with clearOverMaxThresholdData trims every table to its maximum count and reports how many
 * rows were removed. The static URIs and matcher stay null until a package name is available,
 * either in the class initializer or in onCreate.
 */
package com.ke.httpserver.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.upload.LJQPackageUtil;

import java.util.Objects;

public class LJQContentProvider extends ContentProvider {

    /**
     * Stays null until initProvider finds a package name; a non-empty value means the URIs and
     * matcher are already built.
     */
    private static String AUTHORITY;

    /**
     * Codes returned by mMatcher and used in switch statements to choose the helper, table and
     * MIME type.
     */
    public static final int CRASH_CODE = 1;
    public static final int COMMON_CODE = 2;
    public static final int NETSTATS_CODE = 3;
    public static final int CUSTOM_ERROR_CODE = 4;
    public static final int SYSTEM_LOG_CODE = 5;
    public static final int NETSTATS_DETAIL_CODE = 6;
    public static final int CUSTOM_EVENT_CODE = 7;

    private static final String CRASH_PATH = "crash";
    private static final String COMMON_PATH = "common";
    private static final String NETSTATS_PATH = "netstats";
    private static final String CUSTOM_ERROR_PATH = "custom_error";
    private static final String SYSTEM_LOG_PATH = "system_log";
    private static final String NETSTATS_DETAIL_PATH = "netstats_detail";
    private static final String CUSTOM_EVENT_PATH = "custom_event";

    /**
     * Built by initProvider; each match call needs that to have run first.
     */
    private static UriMatcher mMatcher;

    private static Uri URI_CRASH;
    private static Uri URI_COMMON;
    private static Uri URI_NETSTATS_DETAIL;
    private static Uri URI_NETSTATS;
    private static Uri URI_CUSTOM_ERROR;
    private static Uri URI_SYSTEM_LOG;
    private static Uri URI_CUSTOM_EVENT;

    /**
     * Method name and result key that callers of call() must use to trigger trimming and read the
     * removed row count.
     */
    public static final String AFFECT_ROWS_KEY = "affectRowsKey";
    public static final String CLEAR_OVER_MAX_THRESHOLD_METHOD = "clearOverMaxThresholdData";

    static {
        // This early attempt can find no package name yet; onCreate then sets it and tries again.
        initProvider();
    }

    private LJQBaseDbHelper mDbHelper;
    private LJQBaseDbHelper mNetstatsDbHelper;
    private LJQBaseDbHelper mCustomerDbHelper;

    /**
     * Trims each table to its LJQDbUtils maximum, notifies that table's URI only when rows were
     * removed, and adds up the counts: removing 5 crash rows and 3 netstats rows returns 8 and
     * notifies the crash and netstats URIs.
     */
    private int clearOverMaxThresholdData() {
        int affectRows;
        int totalAffectRows = mDbHelper.clearOverMaxThresholdData("ljq", "crash", LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if (totalAffectRows > 0) {
            notifyChange(URI_CRASH);
        }
        affectRows = mNetstatsDbHelper.clearOverMaxThresholdData("netstats_data", null, LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS);
        if (affectRows > 0) {
            totalAffectRows += affectRows;
            notifyChange(URI_NETSTATS);
        }
        affectRows = mCustomerDbHelper.clearOverMaxThresholdData("custom_reporter_data", null, LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if (affectRows > 0) {
            totalAffectRows += affectRows;
            notifyChange(URI_CUSTOM_ERROR);
        }
        affectRows = mCustomerDbHelper.clearOverMaxThresholdData("custom_event_data", null, LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if (affectRows > 0) {
            totalAffectRows += affectRows;
            notifyChange(URI_CUSTOM_EVENT);
        }
        affectRows = mDbHelper.clearOverMaxThresholdData("system_log_data", null, LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT);
        if (affectRows > 0) {
            totalAffectRows += affectRows;
            notifyChange(URI_SYSTEM_LOG);
        }

        affectRows = mNetstatsDbHelper.clearOverMaxThresholdData("netstats_detail_data", null, LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS_DETAIL);
        if (affectRows > 0) {
            totalAffectRows += affectRows;
            notifyChange(URI_NETSTATS_DETAIL);
        }

        return totalAffectRows;
    }

    /**
     * Crash, common, system log and unmatched URIs all fall to mDbHelper.
     */
    private LJQBaseDbHelper getDbHelper(Uri uri) {
        LJQBaseDbHelper dbHelper;
        switch (mMatcher.match(uri)) {
            case NETSTATS_CODE:
            case NETSTATS_DETAIL_CODE:
                dbHelper = mNetstatsDbHelper;
                break;
            case CUSTOM_ERROR_CODE:
            case CUSTOM_EVENT_CODE:
                dbHelper = mCustomerDbHelper;
                break;
            default:
                dbHelper = mDbHelper;
        }
        return dbHelper;
    }

    /**
     * An unmatched URI maps to "ljq", the same table as crash.
     */
    private String getTableName(Uri uri) {
        String table;
        switch (mMatcher.match(uri)) {
            case CRASH_CODE:
                table = "ljq";
                break;
            case COMMON_CODE:
                table = "common_data";
                break;
            case NETSTATS_CODE:
                table = "netstats_data";
                break;
            case CUSTOM_ERROR_CODE:
                table = "custom_reporter_data";
                break;
            case SYSTEM_LOG_CODE:
                table = "system_log_data";
                break;
            case NETSTATS_DETAIL_CODE:
                table = "netstats_detail_data";
                break;
            case CUSTOM_EVENT_CODE:
                table = "custom_event_data";
                break;
            default:
                table = "ljq";
        }
        return table;
    }


    /**
     * A null, unknown or crash type returns the crash URI; the custom_reporter type maps to the
     * custom_error path.
     */
    public static Uri getUriByType(@LJQInfoType String type) {
        Uri uri = URI_CRASH;
        if ("netstats".equals(type)) {
            uri = URI_NETSTATS;
        } else if ("custom_reporter".equals(type)) {
            uri = URI_CUSTOM_ERROR;
        } else if ("system_log".equals(type)) {
            uri = URI_SYSTEM_LOG;
        } else if ("netstats_detail".equals(type)) {
            uri = URI_NETSTATS_DETAIL;
        } else if ("custom_event".equals(type)) {
            uri = URI_CUSTOM_EVENT;
        }
        return uri;
    }

    public static Uri getUriCommon() {
        return URI_COMMON;
    }

    /**
     * 以 app 包名为前缀初始化 AUTHORITY、各类型 uri 及 UriMatcher
     */
    private static void initProvider() {
        // Returns at once after the first success; if the package name is empty, everything stays
        // null and a later call can try again.
        if (!TextUtils.isEmpty(AUTHORITY)) {
            return;
        }
        String packageName = LJQPackageUtil.getAppPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AUTHORITY = LJQPackageUtil.getAppPackageName() + ".LJQProvider";
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        URI_COMMON = Uri.parse("content://" + AUTHORITY + "/" + COMMON_PATH);
        URI_CRASH = Uri.parse("content://" + AUTHORITY + "/" + CRASH_PATH);
        URI_NETSTATS = Uri.parse("content://" + AUTHORITY + "/" + NETSTATS_PATH);
        URI_CUSTOM_ERROR = Uri.parse("content://" + AUTHORITY + "/" + CUSTOM_ERROR_PATH);
        URI_SYSTEM_LOG = Uri.parse("content://" + AUTHORITY + "/" + SYSTEM_LOG_PATH);
        URI_NETSTATS_DETAIL = Uri.parse("content://" + AUTHORITY + "/" + NETSTATS_DETAIL_PATH);
        URI_CUSTOM_EVENT = Uri.parse("content://" + AUTHORITY + "/" + CUSTOM_EVENT_PATH);

        mMatcher.addURI(AUTHORITY, CRASH_PATH, CRASH_CODE);
        mMatcher.addURI(AUTHORITY, COMMON_PATH, COMMON_CODE);
        mMatcher.addURI(AUTHORITY, NETSTATS_PATH, NETSTATS_CODE);
        mMatcher.addURI(AUTHORITY, CUSTOM_ERROR_PATH, CUSTOM_ERROR_CODE);
        mMatcher.addURI(AUTHORITY, SYSTEM_LOG_PATH, SYSTEM_LOG_CODE);
        mMatcher.addURI(AUTHORITY, NETSTATS_DETAIL_PATH, NETSTATS_DETAIL_CODE);
        mMatcher.addURI(AUTHORITY, CUSTOM_EVENT_PATH, CUSTOM_EVENT_CODE);
    }

    @Override
    public boolean onCreate() {
        // The package name must be set before initProvider, which reads it from LJQPackageUtil.
        LJQPackageUtil.setPackageName(getContext());
        //初始化PROVIDER
        initProvider();
        // requireNonNull throws if the provider has no context; each helper is that class's shared
        // instance.
        mDbHelper = LJQDbHelper.getInstance(Objects.requireNonNull(getContext()));
        mNetstatsDbHelper = LJQNetstatsDbHelper.getInstance(Objects.requireNonNull(getContext()));
        mCustomerDbHelper = LJQCustomDbHelper.getInstance(Objects.requireNonNull(getContext()));
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection is treated as a row-count request, and sortOrder is then ignored.
        if (projection == null) {
            return getDbHelper(uri).queryCount(getTableName(uri), selection, selectionArgs);
        }
        return getDbHelper(uri).query(getTableName(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The id is appended to the returned URI even when it is not positive; only a positive id
        // sends a notification.
        long id = getDbHelper(uri).insert(getTableName(uri), values);
        if (id > 0) {
            notifyChange(uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified only when at least one row was deleted.
        int affectRows = getDbHelper(uri).delete(getTableName(uri), selection, selectionArgs);
        if (affectRows > 0) {
            notifyChange(uri);
        }
        return affectRows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified only when at least one row was updated.
        int affectRows = getDbHelper(uri).update(getTableName(uri), values, selection, selectionArgs);
        if (affectRows > 0) {
            notifyChange(uri);
        }
        return affectRows;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Every path reports an item type, and unmatched URIs report the crash type.
        String type;
        switch (mMatcher.match(uri)) {
            case COMMON_CODE:
                type = "vnd.android.cursor.item/common";
                break;
            case NETSTATS_CODE:
                type = "vnd.android.cursor.item/netstats";
                break;
            case CUSTOM_ERROR_CODE:
                type = "vnd.android.cursor.item/custom_error";
                break;
            case SYSTEM_LOG_CODE:
                type = "vnd.android.cursor.item/system_log";
                break;
            case NETSTATS_DETAIL_CODE:
                type = "vnd.android.cursor.item/netstats_detail";
                break;
            case CUSTOM_EVENT_CODE:
                type = "vnd.android.cursor.item/custom_event";
                break;
            default:
                type = "vnd.android.cursor.item/crash";
        }
        return type;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // One notification covers the whole batch, and it is sent only when some rows were
        // inserted.
        int affectRows = getDbHelper(uri).bulkInsert(getTableName(uri), values);
        if (affectRows > 0) {
            notifyChange(uri);

        }
        return affectRows;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Only this method name is handled; a bundle is returned only when rows were removed, and
        // zero rows or any other name go to the base class.
        if (TextUtils.equals(method, CLEAR_OVER_MAX_THRESHOLD_METHOD)) {
            int affectRows = clearOverMaxThresholdData();
            if (affectRows > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt(AFFECT_ROWS_KEY, affectRows);
                return bundle;
            }
        }
        return super.call(method, arg, extras);
    }

    private void notifyChange(@NonNull Uri uri) {
        // Skipped without a context or resolver; errors are logged so the data operation's result
        // is still returned.
        if (getContext() != null && getContext().getContentResolver() != null) {
            try {
                getContext().getContentResolver().notifyChange(uri, null);
            } catch (Throwable e) {
                LJQTools.w("LJQContentProvider notifyChange >> e:" + e.toString());
            }
        }
    }
}
