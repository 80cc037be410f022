/*
 * Wraps SQLiteOpenHelper with insert, delete, update and query helpers, each guarded by one side
 * of a shared read/write lock. The lock is taken with tryLock, so an operation that finds it busy
 * is skipped and returns 0 or null rather than waiting. Inserts pass through a filter: a crash row
 * with a record_tag is dropped once that tag already has the daily limit of crash rows. Every
 * other row is inserted. Cleanup methods delete older rows by selecting _id values ordered by
 * timestamp descending. Tables are not created here, because onCreate is empty.
 */
package com.ke.httpserver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ke.httpserver.LJQTools;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// 数据库操作的基类，通过读写锁控制并发访问
public class LJQBaseDbHelper extends SQLiteOpenHelper {
    /**
     * Both locks come from mReadWriteLock, whose initializer runs before either constructor body.
     * Readers may overlap each other but not a writer, and a thread holding the read lock cannot
     * take the write lock.
     */
    public Lock mReadLock;
    public ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    public Lock mWriteLock;

    public LJQBaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mReadLock = mReadWriteLock.readLock();
        mWriteLock = mReadWriteLock.writeLock();
    }

    public LJQBaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        mReadLock = mReadWriteLock.readLock();
        mWriteLock = mReadWriteLock.writeLock();
    }

    /**
     * Counts crash rows with this tag whose timestamp lies from today's start (inclusive) to its
     * end (exclusive). Returns true, meaning skip the insert, when the count reaches
     * MAX_SAVE_SAME_CRASH_ONE_DAY. It also returns true when the read lock is busy or the query
     * fails or yields no row.
     */
    private boolean isOverSameCrashMaxOneDay(SQLiteDatabase db, String tableName, String linkUniqueId) {
        if (db == null) {
            return false;
        }
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(linkUniqueId)) {
            return false;
        }
        // 拿不到读锁或查询失败时，按已超过上限处理
        boolean isOverMax = true;
        Cursor cursor = null;
        String aboutToExecuteSql = " SELECT COUNT(*) FROM " + tableName
                + " WHERE type='crash' AND record_tag = ? AND timestamp >= ? AND timestamp < ? ";
        if (mReadLock.tryLock()) {
            try {
                cursor = db.rawQuery(aboutToExecuteSql, new String[]{linkUniqueId, String.valueOf(LJQTools.getStartTimeOfToday()), String.valueOf(LJQTools.getEndTimeOfToday())});
                isOverMax = cursor == null || !cursor.moveToFirst() || cursor.getInt(0) >= LJQDbUtils.MAX_SAVE_SAME_CRASH_ONE_DAY;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mReadLock.unlock();
            }
        }
        LJQTools.i("LJQBaseDbHelper isOverSameCrashMaxOneDay:" + isOverMax);
        return isOverMax;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * All rows go in one transaction, each through the crash filter; only positive row ids count.
     * Skipped rows give 0 and failed ones -1, and checkAndInsert catches its own errors, so one
     * bad row does not stop the loop.
     */
    public int bulkInsert(@NonNull String tableName, @NonNull ContentValues[] values) {
        int successCount = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            for (ContentValues inputValue : values) {
                final long rowId = checkAndInsert(tableName, inputValue);
                if (rowId > 0) {
                    ++successCount;
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            if (db != null) {
                 db.endTransaction();
            }
        }
        return successCount;
    }

    /**
     * Returns the new row id. The result is 0 when values is null, the filter rejects the row or
     * the write lock is busy, and -1 when SQLiteDatabase.insert fails.
     */
    public long checkAndInsert(@NonNull String tableName, ContentValues values) {
        if (values == null) {
            LJQTools.w("LJQBaseDbHelper checkAndInsert values is null !!! tableName:" + tableName);
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // 1.取出要插入数据的类型和标记。
        String type = values.getAsString("type");
        String record_tag = values.getAsString("record_tag");
        // 2.判断是否超过插入最大条数限制。
        //     同一个crash在一天内插入超过一定数量之后，就不再重复插入了。
        // 3.开始插入数据
        long id = 0;
        if (needInsert2Db(db, type, record_tag, tableName)) {
            // The filter has already released its read lock by this point, which this tryLock
            // needs because a read-lock holder cannot take the write lock.
            if (mWriteLock.tryLock()) {
                try {
                    id = db.insert(tableName, null, values);
                } catch (Throwable e) {
                    LJQTools.w("LJQBaseDbHelper checkAndInsert e:" + e.toString());
                } finally {
                    try {
                        mWriteLock.unlock();
                    } catch (Exception e) {
                        LJQTools.w("LJQBaseDbHelper checkAndInsert e2:" + e.toString());
                    }
                }
            }
        }
        return id;
    }

    /**
     * 清理最新的maxCount条之外的数据，每次最多清理20条
     */
    public int clearOverMaxThresholdData(@NonNull String tablename, @LJQInfoType String type, int maxCount) {
        if (TextUtils.isEmpty(tablename) || maxCount <= 0) {
            return 0;
        }
        try {
            String deleteSql = " select _id from " + tablename;
            String[] deleteArgs;
            // Only the ljq table is filtered by type. For other tables the trailing _id parses as
            // a table alias, and no arguments are bound.
            if (TextUtils.equals("ljq", tablename) && !TextUtils.isEmpty(type)) {
                deleteSql = deleteSql + " where type = ? ";
                deleteArgs = new String[]{type};
            } else {
                deleteSql = deleteSql + " _id ";
                deleteArgs = new String[0];
            }
            // Skips the newest maxCount rows and takes the next 20. With maxCount 100 and 150
            // rows, the 101st to 120th newest are deleted, leaving 130.
            deleteSql = deleteSql + " ORDER BY timestamp DESC LIMIT 20 OFFSET " + maxCount;
            // Goes through delete, so a busy write lock makes this return 0.
            int delCount = delete(tablename, "_id in (" + deleteSql + ")", deleteArgs);
            LJQTools.i("LJQBaseDbHelper clearOverMaxThresholdData() delete count = %d ", delCount);
            return delCount;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int delete(@NonNull String tableName, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        int delCount = 0;
        if (mWriteLock.tryLock()) {
            try {
                delCount = db.delete(tableName, whereClause, whereArgs);
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper delete e:" + e.toString());
            } finally {
                try {
                    mWriteLock.unlock();
                } catch (Throwable e2) {
                    LJQTools.w("LJQBaseDbHelper delete unlock e:" + e2.toString());
                }
            }
        }
        LJQTools.i("LJQBaseDbHelper delete end >>table: " + tableName + "; delCount : " + delCount);
        return delCount;
    }

    /**
     * 功能描述：数据库写满时，清理表中较旧的数据；未知的表则全部清空
     */
    public int deleteWhenDBFull(@NonNull String tableName) {
        // Takes no lock itself, which lets update call it while holding the write lock. Known
        // tables keep their newest 2 or 10 rows and lose up to a table-specific count after them.
        // Any other name is passed to db.delete with no where clause, removing every row.
        int delCount = 0;
        try {
            String selectSql = " select _id from " + tableName;
            String deleteSql = null;
            if (TextUtils.equals("ljq", tableName)) {
                deleteSql = selectSql + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT + " OFFSET 2";
            } else if (TextUtils.equals("netstats_data", tableName)) {
                deleteSql = selectSql + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS + " OFFSET 10";
            } else if (TextUtils.equals("custom_reporter_data", tableName)) {
                deleteSql = selectSql + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT + " OFFSET 2";
            } else if (TextUtils.equals("custom_event_data", tableName)) {
                deleteSql = selectSql + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_DEFAULT + " OFFSET 2";
            } else if (TextUtils.equals("netstats_detail_data", tableName)) {
                deleteSql = selectSql + " ORDER BY timestamp DESC LIMIT " + LJQDbUtils.MAX_SAVE_COUNT_FOR_NETSTATS_DETAIL + " OFFSET 10";
            }
            SQLiteDatabase db = this.getWritableDatabase();
            if (TextUtils.isEmpty(deleteSql)) {
                delCount = db.delete(tableName, null, null);
            } else {
                delCount = db.delete(tableName, "_id in (" + deleteSql + ")", new String[0]);
            }
            LJQTools.i("LJQBaseDbHelper deleteWhenDBFull() delete count = " + delCount);
        } catch (Throwable e) {
            LJQTools.i("LJQBaseDbHelper deleteWhenDBFull() e: " + e.toString());
        }
        return delCount;
    }

    public long insert(@NonNull String tableName, ContentValues values) {
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        return checkAndInsert(tableName, values);
    }

    /**
     * A true result means insert: any non-crash type, a crash without a tag, or a tagged crash
     * still under today's limit.
     */
    public boolean needInsert2Db(SQLiteDatabase db, String type, String record_tag, String tablename) {
        boolean isOverMax = false;
        if (!TextUtils.equals(type, "crash") || TextUtils.isEmpty(record_tag)) {
            isOverMax = true;
        } else {
            isOverMax = !(isOverSameCrashMaxOneDay(db, tablename, record_tag));
        }
        return isOverMax;
    }

    /**
     * The read lock covers only creating the cursor, not reading its rows; the caller closes it.
     * Null means an empty name, a busy lock or a failed query.
     */
    public Cursor query(String tablename, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        if (TextUtils.isEmpty(tablename)) {
            return null;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (mReadLock.tryLock()) {
            try {
                cursor = db.query(tablename, columns, selection, selectionArgs, sortOrder, null, null);
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper query e:" + e.toString());
            } finally {
                mReadLock.unlock();
            }
        }
        return cursor;
    }

    /**
     * The cursor holds one row with one count column; whereArgs bind the ? placeholders in
     * whereClause.
     */
    public Cursor queryCount(String tableName, String whereClause, String[] whereArgs) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(tableName)) {
            return cursor;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        if (mReadLock.tryLock()) {
            try {
                if (TextUtils.isEmpty(whereClause)) {
                    cursor = db.rawQuery("select count(*) from " + tableName, whereArgs);
                } else {
                    cursor = db.rawQuery("select count(*) from " + tableName + " where " + whereClause, whereArgs);
                }
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper queryCount e:" + e.toString());
            } finally {
                mReadLock.unlock();
            }
        }
        return cursor;
    }

    public int update(@NonNull String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        int updateCount = 0;
        if (mWriteLock.tryLock()) {
            try {
                updateCount = db.update(tableName, values, whereClause, whereArgs);
            } catch (SQLiteFullException fullE) {
                LJQTools.w("LJQBaseDbHelper update fullE:" + fullE.toString());
                // The update is not retried; old rows are removed to free space and 0 is returned.
                deleteWhenDBFull(tableName);
            } catch (Throwable e) {
                LJQTools.w("LJQBaseDbHelper update e:" + e.toString());
            } finally {
                mWriteLock.unlock();
            }
        }
        return updateCount;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * This empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so an
     * older version number opens the existing file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
