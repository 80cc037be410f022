/*
 * Defines the two-table SQLite schema behind DbCache and converts between rows and cache objects.
 * samedata holds shared parameters and is addressed by SQLite's implicit rowid. diffdata holds one
 * row per tracked item, with its parameter id, ssid, upload policy, and custom parameters stored
 * as JSON text. The static helpers build ContentValues for inserts and rebuild objects from a
 * cursor by column name, so cursors must include rowid when ids are needed. On a version change,
 * rows are either copied through a rebuilt schema or, on downgrade or upgrade failure, both tables
 * are dropped and recreated.
 */
package com.cydetec.pagetracks.operator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.common.utils.json.JsonTools;
import com.cydetec.pagetracks.functions.TracksDataFactory;
import com.cydetec.pagetracks.utils.TracksLog;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * 数据库当前版本号
     */
    private static final int CURRENT_DB_VERSION = 1;

    /**
     * 初始版本号
     */
    private static final int DB_VERSION_INITIAL = 1;


    /**
     * 指纹参数
     */
    public static ContentValues getSameDataContentValues(TracksParamsCache digParamsObject) {
        // The id is left out, so each insert gets a fresh rowid.
        ContentValues values = new ContentValues();
        values.put(SameData.APPVERSION, digParamsObject.getAppVersion());
        values.put(SameData.PACKAGENAME, digParamsObject.getPkgName());
        values.put(SameData.SESSIONID, digParamsObject.getSsid());
        return values;
    }

    /**
     * 获取指纹参数
     */

    public static TracksParamsCache getSameDataObject(Cursor cursor) {
        // Fields are read by column name; a missing column or an empty or NULL value becomes null.
        if (cursor == null) {
            return null;
        }
        TracksParamsCache tracksParamsCache = new TracksParamsCache();
        tracksParamsCache.setSsid(getValuesStringByKeyFromCursor(cursor, SameData.SESSIONID));
        tracksParamsCache.setPkgName(getValuesStringByKeyFromCursor(cursor, SameData.PACKAGENAME));
        tracksParamsCache.setAppVersion(getValuesStringByKeyFromCursor(cursor, SameData.APPVERSION));
        tracksParamsCache.setId(getValuesStringByKeyFromCursor(cursor, SameData.ROWID));
        return tracksParamsCache;
    }

    /**
     * 存储差异化数据
     */
    public static ContentValues getDiffDataContentValues(TracksItemDataCache diffData) {
        // Null or empty custom params are stored as "" rather than as JSON, and read back as
        // unset.
        ContentValues values = new ContentValues();
        String customParamsString = "";
        if (diffData.getCusParams() != null && !diffData.getCusParams().entrySet().isEmpty()) {
            customParamsString = TracksDataFactory.sGson.toJson(diffData.getCusParams());
        }
        values.put(DiffData.ACTIVITYCLASS, diffData.getActivityClass());
        values.put(DiffData.UNIQUEID, diffData.getUniqueIdentifier());
        values.put(DiffData.UPLOAD_POLICY, diffData.getUploadPolicy());
        values.put(DiffData.SESSIONID, diffData.getSsid());
        values.put(DiffData.PARAMS_ID, diffData.getTracksParamId());
        values.put(DiffData.CUSTOMPARAMS, customParamsString);
        return values;
    }

    /**
     * 获取差异化数据
     */
    public static TracksItemDataCache getDiffDataObject(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        TracksItemDataCache tracksItemDataCache = new TracksItemDataCache();
        tracksItemDataCache.setActivityClass(getValuesStringByKeyFromCursor(cursor, DiffData.ACTIVITYCLASS));
        tracksItemDataCache.setUniqueIdentifier(getValuesStringByKeyFromCursor(cursor, DiffData.UNIQUEID));
        tracksItemDataCache.setRowId(getValuesStringByKeyFromCursor(cursor, DiffData.ROW_ID));
        // Returns -1 when the cursor lacks the uploadpolicy column.
        tracksItemDataCache.setUploadPolicy(getValuesIntByKeyFromCursor(cursor, DiffData.UPLOAD_POLICY));
        tracksItemDataCache.setTacksParamId(getValuesStringByKeyFromCursor(cursor, DiffData.PARAMS_ID));
        tracksItemDataCache.setSsid(getValuesStringByKeyFromCursor(cursor, DiffData.SESSIONID));

        String customParamsString = getValuesStringByKeyFromCursor(cursor, DiffData.CUSTOMPARAMS);
        // Skips "" and the literal text "null". A parse failure is logged and cusParams stays
        // unset, but the row is still returned.
        if (!TextUtils.isEmpty(customParamsString) && !customParamsString.equalsIgnoreCase("null")) {
            try {
                tracksItemDataCache.setCusParams(JsonTools.fromJson(customParamsString, JsonObject.class));
            } catch (Exception e) {
                TracksLog.w("Tracks-DbHelper", "getDiffDataObject e:" + e + "; cusString:" + customParamsString);
            }
        }
        return tracksItemDataCache;
    }

    /**
     * 按列名读取int值，列不存在时返回-1
     */
    private static int getValuesIntByKeyFromCursor(Cursor cursor, String key) {
        // Returns -1 for a null cursor or an absent column; a present NULL value follows
        // Cursor.getInt.
        int columnValue = -1;
        if (cursor == null) {
            return columnValue;
        }
        int columnIndex = cursor.getColumnIndex(key);
        if (columnIndex >= 0) {
            columnValue = cursor.getInt(columnIndex);
        }
        return columnValue;
    }

    private static String getValuesStringByKeyFromCursor(Cursor cursor, String key) {
        String columnValue = null;
        if (cursor == null) {
            return columnValue;
        }
        int columnIndex = cursor.getColumnIndex(key);
        if (columnIndex >= 0) {
            // TextUtils.isEmpty is true for both null and "", so SQL NULL and empty text read back
            // alike as null.
            if (!TextUtils.isEmpty(cursor.getString(columnIndex))) {
                columnValue = cursor.getString(columnIndex);
            }
        }
        return columnValue;
    }


    public DbHelper(Context context, String dbName) {
        // SQLiteOpenHelper compares CURRENT_DB_VERSION with the stored version to decide whether
        // to call onCreate, onUpgrade or onDowngrade.
        super(context, dbName, null, CURRENT_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither table declares a primary key; rows are addressed through SQLite's implicit
        // rowid.
        db.execSQL(SameData.CREATE);
        db.execSQL(DiffData.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean transactionStarted = false;
        try {
            // The copy-through path runs only when the stored version is below DB_VERSION_INITIAL.
            // Both tables are read into memory, dropped and recreated by reInitDB, and reinserted
            // within one transaction.
            if (oldVersion < newVersion && oldVersion < DB_VERSION_INITIAL) {
                db.beginTransaction();
                transactionStarted = true;
                List<TracksParamsCache> sameDataObjectList;
                List<TracksItemDataCache> difDataObjectList;
                Cursor cursor = db.query(TableName.SAME_TABLE, new String[]{"*"}, null, null, null, null, null);
                sameDataObjectList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    sameDataObjectList.add(getSameDataObject(cursor));
                }
                cursor.close();

                cursor = db.query(TableName.DIFF_TABLE, new String[]{"*"}, null, null, null, null, null);
                difDataObjectList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    difDataObjectList.add(getDiffDataObject(cursor));
                }
                cursor.close();


                reInitDB(db);

                ContentValues values;
                for (TracksParamsCache sameData : sameDataObjectList) {
                    values = getSameDataContentValues(sameData);
                    db.insert(TableName.SAME_TABLE, null, values);
                }

                for (TracksItemDataCache diffData : difDataObjectList) {
                    values = getDiffDataContentValues(diffData);
                    db.insert(TableName.DIFF_TABLE, null, values);
                }

                db.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            // Any error falls back to reInitDB, and the finally ends only the transaction this
            // method began.
            reInitDB(db);
        } finally {
            if (db != null && transactionStarted) {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops both tables and recreates them, discarding all stored rows.
        reInitDB(db);
    }

    /**
     * Public so it can be called outside the open-helper callbacks; failures are logged, not
     * thrown.
     */
    public void reInitDB(SQLiteDatabase db) {
        try {
            db.execSQL(SameData.DELETE);
            db.execSQL(DiffData.DELETE);
            onCreate(db);
        } catch (Throwable e) {
            TracksLog.w("Tracks-DbHelper", "reInitDB e:" + e.toString());
        }
    }

    public interface TableName {
        String SAME_TABLE = "samedata";
        String DIFF_TABLE = "diffdata";
    }

    public interface SameData {
        String SESSIONID = "ssid";
        String PACKAGENAME = "pkgName";
        String APPVERSION = "appVersion";
        /**
         * Refers to SQLite's implicit column, which is not declared in CREATE.
         */
        String ROWID = "rowid";
        /**
         * Expands to "CREATE TABLE IF NOT EXISTS  samedata ( ssid TEXT,pkgName TEXT,appVersion
         * TEXT)"; SQLite ignores the doubled space.
         */
        String CREATE = CreateTableHelp.CREATE_TABLE + CreateTableHelp.SPACE + TableName.SAME_TABLE
                + CreateTableHelp.SPACE + "(" + CreateTableHelp.SPACE + SameData.SESSIONID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA
                + SameData.PACKAGENAME + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA
                + SameData.APPVERSION + CreateTableHelp.SPACE + DataType.STRING + ")"
                ;
        String DELETE = CreateTableHelp.DELETE_TABLE + CreateTableHelp.SPACE + TableName.SAME_TABLE;
    }

    public interface DiffData {
        String ACTIVITYCLASS = "activityClass";
        String UNIQUEID = "uniqueIdentifier";
        /**
         * Holds the samedata rowid as TEXT, which DbCache joins back through readSameDataById.
         */
        String PARAMS_ID = "paramsid";
        String UPLOAD_POLICY = "uploadpolicy";
        String SESSIONID = "ssid";
        String CUSTOMPARAMS = "cusParams";
        String ROW_ID = "rowid";
        String CREATE = CreateTableHelp.CREATE_TABLE + CreateTableHelp.SPACE + TableName.DIFF_TABLE
                + CreateTableHelp.SPACE + "(" + CreateTableHelp.SPACE + DiffData.UNIQUEID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA
                + DiffData.ACTIVITYCLASS + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA
                + DiffData.PARAMS_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA
                + DiffData.UPLOAD_POLICY + CreateTableHelp.SPACE + DataType.INTEGER + CreateTableHelp.COMMA
                + DiffData.SESSIONID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA
                + DiffData.CUSTOMPARAMS + CreateTableHelp.SPACE + DataType.STRING + ")"
                ;
        String DELETE = CreateTableHelp.DELETE_TABLE + CreateTableHelp.SPACE + TableName.DIFF_TABLE;
    }

    public interface CreateTableHelp {
        /**
         * Each constant ends in a space, and callers also append SPACE after it.
         */
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
        String DELETE_TABLE = "DROP TABLE IF EXISTS ";
        String SPACE = " ";
        String COMMA = ",";
    }

    public interface DataType {
        String STRING = "TEXT";
        String INTEGER = "INTEGER";
    }
}
