/*
 * Opens lj_haishen_custom.db at version 1 and keeps two tables with identical columns, one for
 * custom errors and one for custom events. The provider routes its custom_error and custom_event
 * URIs to this helper.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.ke.httpserver.LJQTools;

public class LJQCustomDbHelper extends LJQBaseDbHelper {

    @SuppressLint("StaticFieldLeak")
    public static volatile LJQCustomDbHelper instance;

    public LJQCustomDbHelper(@NonNull Context context) {
        this(context, null);
    }

    public LJQCustomDbHelper(@NonNull Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, "lj_haishen_custom.db", factory, 1);
    }

    public static LJQCustomDbHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LJQCustomDbHelper.class) {
                if (instance == null) {
                    instance = new LJQCustomDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row holds an auto id, list text, timestamp, type, url, an is_upload flag that
        // defaults to 0, and record_tag.
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_reporter_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_event_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops and recreates both tables, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS custom_reporter_data");
        db.execSQL("DROP TABLE IF EXISTS custom_event_data");
        //降级只做清空数据
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LJQTools.i("db onUpgrade>>oldVersion:%d,newVersion:%d", oldVersion, newVersion);
        // An upgrade only creates tables that are missing and keeps existing tables and rows
        // unchanged; failures are logged, not thrown.
        if (oldVersion < newVersion) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS custom_reporter_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )");
                db.execSQL("CREATE TABLE IF NOT EXISTS custom_event_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT,list TEXT, timestamp INTEGER, type TEXT, url TEXT, is_upload INTEGER default(0), record_tag TEXT )");
            } catch (Throwable e) {
                LJQTools.w("LJQDbHelper onUpgrade e:" + e.toString());
            }
        }
    }
}
