/*
 * Keeps analytics events in the SQLite table "events" through a single process-wide helper. It
 * inserts single events or batches, deletes events by id list or by timestamp, and reads back
 * events. Every method opens the writable database through getEventDb, returns -1 or an empty list
 * when the database cannot be opened, and calls deleteWhenDBFull on SQLiteFullException. That call
 * wipes the whole table to free space. queryEventsSince takes the read lock without waiting and
 * returns nothing when the lock is unavailable.
 */
package com.cydetec.sdk.analytics.internal.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.utils.ContextHolder;
import com.cydetec.common.utils.collect.CollectionUtil;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.storage.db.table.AnalyticsEventTable;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AnalyticsDb {
    /**
     * Row cap for one load; a timestamp of 0 in queryEventsSince reads at most this many of the
     * newest rows.
     */
    public static final int MAX_LOAD_PER_ONCE = 200;
    private static final String TAG = "AnalyticsDb";
    public ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    public Lock mReadLock = mReadWriteLock.readLock();
    private final AnalyticsEventDbHelper mEventDbHelper;

    public static class InstanceHolder {
        public static AnalyticsDb sInstance = new AnalyticsDb();

        private InstanceHolder() {}
    }

    public static AnalyticsDb getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Depends on ContextHolder.appContext() already returning the application context when the
     * instance is first created.
     */
    private AnalyticsDb() {
        Context context = ContextHolder.appContext();
        mEventDbHelper = new AnalyticsEventDbHelper(context);
    }

    /**
     * Returns the number of deleted rows, or -1 when ids is null or empty, when the database
     * cannot be opened, or when the database is full.
     */
    public int deleteEventsByIds(long[] ids) {
        if (ids == null || ids.length == 0) {
            return -1;
        }
        SQLiteDatabase db = getEventDb();
        if (db == null) {
            return -1;
        }
        StringBuilder idsStr = new StringBuilder();
        idsStr.append("(");
        int lastIndex = ids.length - 1;
        // Stops before the last id so that no trailing comma is written; ids {4, 7, 9} yield "(4,
        // 7, 9)".
        for (int i = 0; i < lastIndex; i++) {
            idsStr.append(ids[i]).append(", ");
        }
        idsStr.append(ids[ids.length - 1]).append(")");
        int rowsAffected = -1;
        try {
            // The ids are numeric and written straight into the where clause, such as "_id in(4,
            // 7, 9)", so no selection arguments are needed.
            rowsAffected = db.delete("events",
                    "_id in" + idsStr.toString(), null);
        } catch (SQLiteFullException e) {
            LJAnalyticsLog.w(TAG, "delete db failed for sqlite full,start to delete old data...");
            // Once the table is wiped here, the method still returns -1 even though rows were
            // deleted.
            deleteWhenDBFull("events");
        }
        return rowsAffected;
    }

    /**
     * Both bounds are inclusive; start 100 and end 200 delete rows with ts from 100 to 200.
     */
    public int deleteEventsByTimestamp(long start, long end) {
        SQLiteDatabase db = getEventDb();
        if (db == null) {
            return -1;
        }
        // The argument order is end and then start, matching the order of the placeholders "ts <=
        // ?" and "ts >= ?".
        String[] args = new String[]{String.valueOf(end), String.valueOf(start)};
        int rowsAffected = -1;
        try {
            rowsAffected = db.delete("events",
                    "ts <= ? AND ts >= ? ", args);
        } catch (SQLiteFullException e) {
            LJAnalyticsLog.w(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("events");
        }
        return rowsAffected;
    }

    /**
     * Strictly older: a row whose ts equals beforeTime is kept.
     */
    public int deleteEventsOlderThan(long beforeTime) {
        SQLiteDatabase db = getEventDb();
        if (db == null) {
            return -1;
        }
        String[] args = new String[]{String.valueOf(beforeTime)};
        int rowsAffected = -1;
        try {
            rowsAffected = db.delete("events",
                    "ts < ?", args);
        } catch (SQLiteFullException e) {
            LJAnalyticsLog.w(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("events");
        }
        return rowsAffected;
    }

    /**
     * 插入单条数据
     *
     * @param event 数据bean类
     * @return 插入后，此条数据的ID
     */
    public long insertEvent(@Nullable AnalyticsEventBean event) {
        if (event == null) {
            return -1;
        }
        SQLiteDatabase db = getEventDb();
        if (db == null) {
            return -1;
        }
        try {
            ContentValues contentValues = AnalyticsEventDbHelper.toContentValues(event);
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.i(TAG, "insertEvent to DB:" + contentValues.toString());
            }
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing.
            return db.insert("events", null, contentValues);
        } catch (SQLiteFullException e) {
            LJAnalyticsLog.w(TAG, "insert db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("events");
        }
        return -1;
    }

    /**
     * 批量插入数据
     *
     * @param eventList 数据列表对象
     * @return 成功插入数据的条数
     */
    public int insertEventInBatch(@Nullable List<AnalyticsEventBean> eventList) {
        if (CollectionUtil.isEmpty(eventList)) {
            return -1;
        }
        SQLiteDatabase db = getEventDb();
        if (db == null) {
            return -1;
        }
        int insertedNum = 0;
        boolean dbFull = false;
        try {
            db.beginTransaction();
            // A single failed insert is logged and skipped without aborting the batch; the other
            // rows are still committed.
            for (AnalyticsEventBean event : eventList) {
                if (db.insert("events", null,
                        AnalyticsEventDbHelper.toContentValues(event)) != -1) {
                    insertedNum += 1;
                } else {
                    if (LJAnalyticsLog.LOG) {
                        LJAnalyticsLog.e(TAG, "save db failed for %s", event);
                    }
                }
            }
            // Reached only if the loop ends without throwing; otherwise endTransaction rolls back
            // every insert of the batch.
            db.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            LJAnalyticsLog.w(TAG, "insert-db-in-Batch failed for sqlite full,start to delete old data...");
            // The count is reset because the rollback discards rows that were already counted.
            insertedNum = 0;
            dbFull = true;
        } catch (Throwable e) {
            insertedNum = 0;
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "insert-db-in-Batch failed. e:" + e);
            }
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The wipe runs only after endTransaction, so that it is not part of the rolled-back
        // transaction.
        if (dbFull) {
            deleteWhenDBFull("events");
        }
        return insertedNum;
    }

    @Nullable
    private SQLiteDatabase getEventDb() {
        SQLiteDatabase database = null;
        try {
            database = mEventDbHelper.getWritableDatabase();
        } catch (SQLiteException e) {//防止出现SQLiteDatabaseCorruptException
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.e(TAG, "cannot open db for writing", e);
            }
        }
        return database;
    }

    @NonNull
    public List<AnalyticsEventBean> queryEventsSince(long timestamp) {
        SQLiteDatabase db = getEventDb();
        if (db == null) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        // tryLock does not wait, so if the write lock of mReadWriteLock is held elsewhere this
        // call returns an empty list at once.
        if (mReadLock.tryLock()) {
            try {
                // Zero means no lower bound: the newest MAX_LOAD_PER_ONCE rows are returned,
                // ordered by ts descending.
                if (timestamp == 0) {
                    String limit = String.format(Locale.US,
                            "ts DESC LIMIT %d OFFSET 0 ",
                            MAX_LOAD_PER_ONCE);
                    cursor = db.query("events",
                            AnalyticsEventTable.COLUMNS, null, null, null, null, limit);
                } else {
                    String[] args = new String[]{String.valueOf(timestamp)};
                    // The row cap is put in the selection text after the placeholder, so the query
                    // reads "ts >= ? LIMIT 200" and has no ORDER BY.
                    cursor = db.query("events",
                            AnalyticsEventTable.COLUMNS,
                            "ts >= ?  LIMIT 200", args, null, null, null);
                }
                if (cursor == null) {
                    return Collections.emptyList();
                } else {
                    // readFromCursor must read every row before it returns, because the finally
                    // block closes the cursor right after.
                    return AnalyticsEventDbHelper.readFromCursor(cursor);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mReadLock.unlock();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Deletes every row of the table, not only old rows; it returns the count, or 0 on failure or
     * when the database cannot be opened.
     */
    private int deleteWhenDBFull(@NonNull String tableName) {
        int rowsdeleted = 0;
        try {
            SQLiteDatabase db = getEventDb();
            if (db != null) {
                rowsdeleted = db.delete(tableName, null, null);
            }
        } catch (Throwable e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "delete when db full failed,e:" + e);
            }
        }
        return rowsdeleted;
    }
}
