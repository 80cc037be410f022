/*
 * Binder-side provider that hands SharedPreferences living in this process to a caller over the
 * binder. Each getSharedPreferences call opens the named file through ApplicationHolder's
 * application and wraps it in a BinderSharedPreferencesAdapt.
 */
package com.cydetec.common.sp.core;

import android.os.RemoteException;

import com.cydetec.common.sp.ApplicationHolder;
import com.cydetec.common.sp.aidl.ISharedPreferences;
import com.cydetec.common.sp.aidl.ISharedPreferencesProvider;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class BinderSharedPreferencesProvider extends ISharedPreferencesProvider.Stub {

    private BinderSharedPreferencesProvider() {

    }

    public static BinderSharedPreferencesProvider newInstance() {
        AppMethodBeat.i(40768);
        BinderSharedPreferencesProvider binderSharedPreferencesProvider = new BinderSharedPreferencesProvider();
        AppMethodBeat.o(40768);
        return binderSharedPreferencesProvider;
    }

    @Override
    public ISharedPreferences getSharedPreferences(String name, int mode) throws RemoteException {
        AppMethodBeat.i(40773);
        // A new adapter is built on every call. ApplicationHolder must already hold the
        // application before the first remote call arrives.
        BinderSharedPreferencesAdapt binderSharedPreferencesAdapt = BinderSharedPreferencesAdapt.newInstance(ApplicationHolder.get().getSharedPreferences(name, mode));

        AppMethodBeat.o(40773);
        return binderSharedPreferencesAdapt;
    }
}
