package com.cydetec.svcmanager;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.BundleCompat;

/**
 * Carries the service channel's binder across processes in the extras of an empty cursor
 * (the answer of the service channel provider).
 */
public class ServiceChannelCursor extends MatrixCursor {

    private static final String KEY_BINDER = "servicechannel_binder";
    private static final String[] COLUMNS = {"s"};

    private final Bundle mExtras = new Bundle();

    private ServiceChannelCursor(IBinder binder) {
        super(COLUMNS);
        BundleCompat.putBinder(mExtras, KEY_BINDER, binder);
    }

    public static ServiceChannelCursor makeCursor(IBinder binder) {
        return new ServiceChannelCursor(binder);
    }

    /**
     * @return the binder in the cursor's extras, null when there is none
     */
    public static IBinder getBinder(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Bundle extras = cursor.getExtras();
        return extras != null ? BundleCompat.getBinder(extras, KEY_BINDER) : null;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }
}
