/*
 * Captures the application context when the system creates this provider, before
 * Application.onCreate, and publishes it through getcont and BluetoothService.mContext. Its data
 * operations return null or zero, so queries and writes against it do nothing.
 */
package com.velvavio.rtk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves no data: the system creates it at app start, so the RTK SDK gets the application
 * context (getcont) without an init call.
 */
public class rtkProvider extends ContentProvider {

    private static Context sContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getcont() {
        return sContext;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Application context rather than the provider's own, so the static outlives any single
        // component; a null context stays null.
        sContext = context == null ? null : context.getApplicationContext();
        BluetoothService.mContext = sContext;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
