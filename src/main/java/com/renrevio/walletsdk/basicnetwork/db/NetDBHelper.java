/*
 * Opens the SQLite database file named by DB_NAME and, the first time, creates one table with an
 * autoincrement _id and six varchar columns that match NetBean's fields. The public column
 * constants let other code build queries. onDelete removes the whole database file through the
 * stored Context.
 */
package com.renrevio.walletsdk.basicnetwork.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class NetDBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "bkjfnet.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "net_test";
    public static final String REQUEST_URL = "request_url";
    public static final String REQUEST_HEADER = "request_header";
    public static final String REQUEST_BODY = "request_body";
    public static final String RESPONSE_CODE = "response_code";
    public static final String RESPONSE_HEADER = "response_header";
    public static final String RESPONSE_BODY = "response_body";

    private final Context mContext;

    public NetDBHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Example: this expands to "create table net_test(_id integer primary key autoincrement,
        // request_url varchar, ...)". SQLiteOpenHelper runs it only when the database file does
        // not exist yet.
        String createTableSql = String.format("create table %s(_id integer primary key autoincrement, %s varchar, %s varchar,%s varchar, %s varchar,%s varchar,%s varchar)",
                TABLE_NAME, REQUEST_URL, REQUEST_HEADER, REQUEST_BODY, RESPONSE_CODE, RESPONSE_HEADER, RESPONSE_BODY);
        sqLiteDatabase.execSQL(createTableSql);

    }

    /**
     * Deletes the entire file, not just the table; the Context is kept only for this call.
     */
    public void onDelete() {
        mContext.deleteDatabase(DB_NAME);
    }

    /**
     * SQLiteOpenHelper calls this when DB_VERSION is higher than the version stored in the file;
     * the body makes no changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
