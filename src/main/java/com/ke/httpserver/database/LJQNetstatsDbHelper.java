/*
 * Opens a SQLite database file holding two network-monitoring tables, netstats_data and
 * netstats_detail_data, which differ only in the extra s3filepath column of the second. A lazily
 * created shared instance is reached through getInstance, and the base helper drives the create,
 * upgrade and downgrade callbacks from the version passed to it. Creation and upgrade both use
 * CREATE TABLE IF NOT EXISTS, so existing rows are left alone, while a downgrade drops both tables
 * and rebuilds them empty.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.ke.httpserver.LJQTools;

/**
 * 用于保存网络监测数据的sqlite帮助类
 */

public class LJQNetstatsDbHelper extends LJQBaseDbHelper{

    @SuppressLint("StaticFieldLeak")
    public static volatile LJQNetstatsDbHelper instance;

    /**
     * Double-checked locking on the volatile field makes getInstance build at most one shared
     * instance; the context from the first call is the one kept, and later contexts are ignored.
     */
    public static LJQNetstatsDbHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LJQNetstatsDbHelper.class) {
                if (instance == null)
                    instance = new LJQNetstatsDbHelper(context);
            }
        }
        return instance;
    }

    public LJQNetstatsDbHelper(@NonNull Context context) {
        this(context, null);
    }

    public LJQNetstatsDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        // The file name and schema version 1 go to the base helper; this version is the newVersion
        // that onUpgrade and onDowngrade compare against the stored one.
        super(context, "lj_haishen_netstats.db", factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // is_upload falls back to 0 whenever an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS netstats_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT, sid TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS netstats_detail_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT,"
                + " sid TEXT, s3filepath TEXT )");
    }

    /**
     * 在应用降级时，原来的数据库版本高于当前数据库版本，此时不需要保留数据.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS netstats_data");
        db.execSQL("DROP TABLE IF EXISTS netstats_detail_data");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LJQTools.i("db onUpgrade>>oldVersion:%d,newVersion:%d", oldVersion, newVersion);
        // Only a real version increase runs the statements; any failure is logged and swallowed,
        // so opening continues with whatever tables already exist.
        if (oldVersion < newVersion) {
            try {
                // These repeat onCreate, and IF NOT EXISTS makes them no-ops for tables already
                // present, so existing columns are never altered by an upgrade.
                db.execSQL("CREATE TABLE IF NOT EXISTS netstats_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT, sid TEXT )");
                db.execSQL("CREATE TABLE IF NOT EXISTS netstats_detail_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT,"
                        + " sid TEXT, s3filepath TEXT )");
            } catch (Throwable e) {
                LJQTools.w("LJQDbHelper onUpgrade e:" + e.toString());
            }
        }
    }
}
