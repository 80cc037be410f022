/*
 * Stores analytics events in a local SQLite table named "events" and converts rows to and from
 * AnalyticsEventBean. The SQLiteOpenHelper callbacks create the table, and on a downgrade or an
 * upgrade from versions 1 to 4 they drop and recreate it, discarding every stored row. Writing
 * goes through toContentValues, which joins event id and name into the single "evt" column with
 * "@@" and serialises event data to JSON. Reading goes through readFromCursor, whose reader looks
 * up each column index once, then splits "evt" back apart and parses "evt_data" for every row. The
 * create statement, the reader and the writer must agree on column names and on the "@@"
 * separator.
 */
package com.cydetec.sdk.analytics.internal.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 数据库表结构的定义
 */
public class AnalyticsEventDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "AnalyticsEventDbHelper";

    private static final String DB_NAME = "sdk_cydetec_analytics_events.db";

    //只要表结构修改了，就要修改数据库的版本号
    private static final int DB_VERSION = 5;

    /**
     * Column names here must match the keys written by toContentValues and the names looked up by
     * EventTableCursorReader. If a looked-up column is absent, the reader's constructor fails and
     * every read returns an empty list. The _id column autoincrements, and the reader copies it
     * into the bean's id.
     */
    private static final String SQL_CREATE_EVENTS_DB =
            "CREATE TABLE IF NOT EXISTS events ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ucid TEXT, "
                    + "pid TEXT, "
                    + "ssid TEXT, "
                    + "version TEXT, "
                    + "sdk_ver TEXT, "
                    + "cid TEXT, "
                    + "net TEXT, "
                    + "wifi TEXT, "
                    + "page_title TEXT, "
                    + "is_first_day TEXT, "
                    + "is_first_time TEXT, "
                    + "resume_from_background TEXT, "
                    + "event_duration TEXT, "
                    + "distinct_id TEXT, "
                    + "net_provider INTEGER, "
                    + "ts INTEGER, "
                    + "longitude REAL, "
                    + "latitude REAL, "
                    + "ui_code TEXT, "
                    + "class_name TEXT, "
                    + "referer TEXT, "
                    + "referer_class_name TEXT, "
                    + "evt TEXT, "
                    + "evt_data TEXT )";

    /**
     * Used on downgrade and on upgrade from old versions, so stored events are wiped rather than
     * migrated.
     */
    private static final String SQL_DELETE_EVENTS_DB = "DROP TABLE IF EXISTS events";

    public AnalyticsEventDbHelper(@NonNull Context context) {
        // A null factory makes SQLiteOpenHelper use its default cursor factory.
        this(context, null);
    }

    public AnalyticsEventDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    public AnalyticsEventDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler handler) {
        // The platform calls the given handler when it detects a corrupt database file.
        super(context, DB_NAME, factory, DB_VERSION, handler);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "onDowngrade, db name: %s, from %d to %d", DB_NAME, oldVersion, newVersion);
        }
        // Any downgrade drops all stored events and rebuilds the current schema. Without this
        // override, SQLiteOpenHelper's default onDowngrade throws and the database cannot be
        // opened.
        db.execSQL(SQL_DELETE_EVENTS_DB);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "onCreate, db path: %s", db.getPath());
        }
        // IF NOT EXISTS keeps this harmless if the table is already there when onCreate runs.
        db.execSQL(SQL_CREATE_EVENTS_DB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "onUpgrade, db name: %s, from %d to %d", DB_NAME, oldVersion, newVersion);
        }

        // With DB_VERSION at 5, an upgrade from any of versions 1 to 4 recreates the table empty.
        // An old version that is not listed here leaves the existing table and its rows as they
        // were.
        if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
            //【升级后清空原有数据】
            db.execSQL(SQL_DELETE_EVENTS_DB);
            onCreate(db);
        }
    }

    /************************************************************ reader about **************************************************************/
    @NonNull
    static public List<AnalyticsEventBean> readFromCursor(@NonNull Cursor cursor) {
        // The reader is used once and walks the cursor forward from its current position with
        // moveToNext. The cursor is not closed here.
        return new EventTableCursorReader(cursor).getDataList();
    }

    /**
     * Holds the cursor and the column index of every field, so each row is read by index instead
     * of by repeated name lookups.
     */
    static public class EventTableCursorReader {
        private Cursor mCursor;
        private int mIdIndex, mUcidIndex, mProductIdIndex, mSsidIndex;
        private int mAppVersionIndex, mSdkVersionIndex, mCityIdIndex;
        private int mNetTypeIndex, mIsWifiIndex;
        private int mPageTitleIndex, mIsFirstDayIndex, mIsFirstTimeIndex, mResumeFromBackgroundIndex, mEventDurationIndex, mDistinctIdIndex;
        private int mNetProviderIndex, mTimestampIndex;
        private int mLongitudeIndex, mLatitudeIndex;
        private int mUiCodeIndex, mPageClassNameIndex, mRefererIndex, mRefererClassNameIndex;
        private int mEventIdIndex, mEventDataIndex;

        public EventTableCursorReader(@NonNull Cursor cursor) {
            try {
                // Every index is resolved before any row is read. The first missing column throws
                // IllegalArgumentException, which the catch below turns into an empty result.
                mIdIndex = cursor.getColumnIndexOrThrow("_id");//不要删
                mUcidIndex = cursor.getColumnIndexOrThrow("ucid");
                mProductIdIndex = cursor.getColumnIndexOrThrow("pid");
                mSsidIndex = cursor.getColumnIndexOrThrow("ssid");

                mAppVersionIndex = cursor.getColumnIndexOrThrow("version");
                mSdkVersionIndex = cursor.getColumnIndexOrThrow("sdk_ver");
                mCityIdIndex = cursor.getColumnIndexOrThrow("cid");

                mNetTypeIndex = cursor.getColumnIndexOrThrow("net");
                mIsWifiIndex = cursor.getColumnIndexOrThrow("wifi");

                mPageTitleIndex = cursor.getColumnIndexOrThrow("page_title");
                mIsFirstDayIndex = cursor.getColumnIndexOrThrow("is_first_day");
                mIsFirstTimeIndex = cursor.getColumnIndexOrThrow("is_first_time");
                mResumeFromBackgroundIndex = cursor.getColumnIndexOrThrow("resume_from_background");
                mEventDurationIndex = cursor.getColumnIndexOrThrow("event_duration");
                mDistinctIdIndex = cursor.getColumnIndexOrThrow("distinct_id");

                mNetProviderIndex = cursor.getColumnIndexOrThrow("net_provider");
                mTimestampIndex = cursor.getColumnIndexOrThrow("ts");

                mLongitudeIndex = cursor.getColumnIndexOrThrow("longitude");
                mLatitudeIndex = cursor.getColumnIndexOrThrow("latitude");

                mUiCodeIndex = cursor.getColumnIndexOrThrow("ui_code");
                mPageClassNameIndex = cursor.getColumnIndexOrThrow("class_name");
                mRefererIndex = cursor.getColumnIndexOrThrow("referer");
                mRefererClassNameIndex = cursor.getColumnIndexOrThrow("referer_class_name");

                mEventIdIndex = cursor.getColumnIndexOrThrow("evt");
                mEventDataIndex = cursor.getColumnIndexOrThrow("evt_data");

                // The cursor is stored only after all lookups succeed, so a non-null mCursor
                // guarantees that every index field is valid.
                mCursor = cursor;

            } catch (IllegalArgumentException e) {
                mCursor = null;
                if (LJAnalyticsLog.LOG) {
                    LJAnalyticsLog.d(TAG, "cannot init EventTableCursorReader", e);
                }
            }
        }

        @NonNull
        public List<AnalyticsEventBean> getDataList() {
            // A null cursor means the constructor failed on a missing column.
            if (mCursor == null) {
                return Collections.emptyList();
            }

            try {
                int size = mCursor.getCount();
                // An empty result set returns a shared immutable empty list, the same as the
                // failure paths, so callers must not add to the returned list.
                if (size <= 0) {
                    return Collections.emptyList();
                }

                List<AnalyticsEventBean> eventList = new ArrayList<>();
                // A freshly queried cursor sits before its first row, so every row is read. If the
                // cursor was already advanced, the rows it has passed are skipped.
                while (mCursor.moveToNext()) {
                    JsonObject eventData;
                    try {
                        // A row whose evt_data cannot be parsed is still returned, with null event
                        // data; the failure is only logged.
                        eventData = GsonUtils.toObject(mCursor.getString(mEventDataIndex), JsonObject.class);
                    } catch (Throwable e) {
                        eventData = null;
                        LJAnalyticsLog.release_w(TAG, "getDataList >> action e:" + e + "; dbdata:" + mCursor.getString(mEventDataIndex));
                    }

                    // 事件 id 与事件名以 "@@" 拼接存储
                    String eventIdAndName = mCursor.getString(mEventIdIndex);
                    String eventId = eventIdAndName, eventName;
                    try {
                        if (TextUtils.isEmpty(eventIdAndName)) {
                            eventName = "";
                        } else {
                            // For example, "click@@Buy" gives id "click" and name "Buy", while
                            // "click" gives id "click" and name "". A null or empty value keeps
                            // eventId as stored and uses an empty name.
                            int indexNameStart = eventIdAndName.indexOf("@@");
                            if (indexNameStart == -1) {
                                eventName = "";
                            } else {
                                eventId = eventIdAndName.substring(0, indexNameStart);
                                // The substring starts at the first separator, and replace removes
                                // every later "@@" too, so "a@@b@@c" gives id "a" and name "bc".
                                eventName = eventIdAndName.substring(indexNameStart).replace("@@", "");
                            }
                        }
                    } catch (Throwable e) {
                        eventName = "";
                        if (LJAnalyticsLog.LOG) {
                            LJAnalyticsLog.d(TAG, "getDataList split eventId and name e:" + e);
                        }
                    }

                    // The argument order must follow the AnalyticsEventBean constructor, not the
                    // column order. net_provider is an INTEGER column but is read as a String, and
                    // SQLite converts it.
                    AnalyticsEventBean eventBean = new AnalyticsEventBean(
                            mCursor.getString(mAppVersionIndex),
                            mCursor.getString(mSdkVersionIndex),
                            mCursor.getString(mUcidIndex),
                            mCursor.getString(mProductIdIndex),
                            mCursor.getString(mSsidIndex),
                            mCursor.getString(mCityIdIndex),
                            mCursor.getString(mNetTypeIndex),
                            mCursor.getString(mIsWifiIndex),
                            mCursor.getString(mNetProviderIndex),
                            mCursor.getLong(mTimestampIndex),
                            mCursor.getDouble(mLongitudeIndex),
                            mCursor.getDouble(mLatitudeIndex),
                            mCursor.getString(mUiCodeIndex),
                            mCursor.getString(mPageClassNameIndex),
                            mCursor.getString(mRefererIndex),
                            mCursor.getString(mRefererClassNameIndex),
                            eventId,
                            eventName,
                            mCursor.getString(mPageTitleIndex),
                            mCursor.getString(mIsFirstDayIndex),
                            mCursor.getString(mIsFirstTimeIndex),
                            mCursor.getString(mResumeFromBackgroundIndex),
                            mCursor.getString(mEventDurationIndex),
                            mCursor.getString(mDistinctIdIndex),
                            eventData);
                    // The row's _id is copied so later code can refer to this exact stored row.
                    eventBean.id = mCursor.getLong(mIdIndex);//mId 会来自数据库
                    eventList.add(eventBean);
                }
                return eventList;

            } catch (Throwable e) {
                // A failure partway through discards the rows already read and returns an empty
                // list, so a caller sees either every row or none.
                if (LJAnalyticsLog.LOG) {
                    LJAnalyticsLog.d(TAG, "getDataList exception: " + e);
                }
                return Collections.emptyList();
            }
        }
    }

    /*************************************************** writer about ***************************************************/
    @NonNull
    static public ContentValues toContentValues(@NonNull AnalyticsEventBean bean) {
        // Each key is a column name from SQL_CREATE_EVENTS_DB. _id is left out, so SQLite assigns
        // it on insert.
        ContentValues contentValues = new ContentValues();

        contentValues.put("ucid", bean.mUcid);
        contentValues.put("pid", bean.mProductId);
        contentValues.put("ssid", bean.mSsid);
        contentValues.put("version", bean.mAppVersion);
        contentValues.put("sdk_ver", bean.mSdkVersion);
        contentValues.put("cid", bean.mCityId);

        contentValues.put("net", bean.mNetworkType);
        contentValues.put("wifi", bean.mIsWifi);

        contentValues.put("page_title", bean.mPageTitle);
        contentValues.put("is_first_day", bean.mIsFirstDay);
        contentValues.put("is_first_time", bean.mIsFirstTime);
        contentValues.put("resume_from_background", bean.mResumeFromBackground);
        contentValues.put("event_duration", bean.mEventDuration);
        contentValues.put("distinct_id", bean.mDistinctId);

        contentValues.put("net_provider", bean.mNetworkProvider);
        contentValues.put("ts", bean.mTimestamp);

        contentValues.put("longitude", bean.mLongitude);
        contentValues.put("latitude", bean.mLatitude);

        contentValues.put("ui_code", bean.mUiCode);
        contentValues.put("class_name", bean.mPageClassName);
        contentValues.put("referer", bean.mRefererUiCode);
        contentValues.put("referer_class_name", bean.mRefererClassName);

        // The separator is added only when a name exists, so an event without a name reads back
        // with the same id and an empty name. An id that itself contains "@@" would be split on
        // read.
        if (!TextUtils.isEmpty(bean.mEventName)) {
            contentValues.put("evt", bean.mEventId + "@@" + bean.mEventName);
        } else {
            contentValues.put("evt", bean.mEventId);
        }
        // Event data is kept as JSON text, and getDataList parses it back into a JsonObject.
        contentValues.put("evt_data", GsonUtils.toJsonString(bean.mEventData));

        return contentValues;
    }
}
