/*
 * Process-wide store that inserts one row per recorded request and response into the table
 * NetDBHelper defines. getInstance lazily creates the single instance from the application
 * context. addData maps each NetBean field to its column and inserts the row.
 */
package com.renrevio.walletsdk.basicnetwork.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores recorded requests (RecordInterceptor) in the debug table of NetDBHelper. Recording runs
 * only while mStatus is 2 or more; it starts at 0 (off).
 */
public class NetDataManager {

    private static volatile NetDataManager sInstance;

    public int mStatus = 0;

    private final NetDBHelper mDBHelper;

    private NetDataManager(Context context) {
        mDBHelper = new NetDBHelper(context.getApplicationContext());
    }

    /**
     * If the first call passes a null context, null is returned and no instance is made; once one
     * exists, later callers get it whatever context they pass.
     */
    public static NetDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetDataManager.class) {
                if (sInstance == null && context != null) {
                    sInstance = new NetDataManager(context);
                }
            }
        }
        return sInstance;
    }

    public void addData(NetBean netBean) {
        if (netBean == null) return;
        ContentValues values = new ContentValues();
        values.put(NetDBHelper.REQUEST_URL, netBean.request_url);
        values.put(NetDBHelper.REQUEST_HEADER, netBean.request_header);
        values.put(NetDBHelper.REQUEST_BODY, netBean.request_body);
        values.put(NetDBHelper.RESPONSE_CODE, netBean.response_code);
        values.put(NetDBHelper.RESPONSE_HEADER, netBean.response_header);
        values.put(NetDBHelper.RESPONSE_BODY, netBean.response_body);
        // Failures while opening or inserting are printed and swallowed, so a lost row never
        // reaches the caller.
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.insert(NetDBHelper.TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
