/*
 * Creates and versions the SQLite file that holds the crash and basic records table, a system-log
 * table with the same columns, and a single common-data table. Callers share one helper through
 * getInstance. onCreate, onUpgrade and onDowngrade all build the schema from the same three
 * statements.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.ke.httpserver.LJQTools;

/**
 * The main APM database: crash and basic records (ljq), system logs and the common data row.
 * Netstats and custom records have databases of their own.
 */
public class LJQDbHelper extends LJQBaseDbHelper {

    private static final String CREATE_LJQ = "CREATE TABLE IF NOT EXISTS ljq ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )";
    /**
     * Has the same columns as ljq, so the seven-name LJQTableColumns.COLUMNS projection fits both
     * tables.
     */
    private static final String CREATE_SYSTEM_LOG = "CREATE TABLE IF NOT EXISTS system_log_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )";
    /**
     * _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the ids of
     * deleted rows here, unlike in the two record tables.
     */
    private static final String CREATE_COMMON = "CREATE TABLE IF NOT EXISTS common_data ( _id INTEGER PRIMARY KEY,"
            + "udid TEXT, idfp TEXT, idfi TEXT, sid TEXT, channel TEXT )";

    /**
     * Holds the first Context passed in for the rest of the process; later calls with another
     * context get the same helper.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile LJQDbHelper instance;

    public static LJQDbHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LJQDbHelper.class) {
                if (instance == null) {
                    instance = new LJQDbHelper(context);
                }
            }
        }
        return instance;
    }

    public LJQDbHelper(@NonNull Context context) {
        // At version 1, raising the number runs onUpgrade and lowering it runs onDowngrade.
        super(context, "lj_haishen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LJQ);
        db.execSQL(CREATE_SYSTEM_LOG);
        db.execSQL(CREATE_COMMON);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade discards every stored record and the common row, then onCreate recreates
        // empty tables.
        db.execSQL("DROP TABLE IF EXISTS ljq");
        db.execSQL("DROP TABLE IF EXISTS system_log_data");
        db.execSQL("DROP TABLE IF EXISTS common_data");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LJQTools.i("db onUpgrade>>oldVersion:%d,newVersion:%d", oldVersion, newVersion);
        try {
            // Every statement uses IF NOT EXISTS, so an upgrade only adds missing tables and keeps
            // existing ones with their data; any failure is logged and swallowed.
            onCreate(db);
        } catch (Throwable e) {
            LJQTools.w("LJQDbHelper onUpgrade e:" + e.toString());
        }
    }
}
