/*
 * Sends three strings to a remote binder under the fixed transaction code 1 and returns the string
 * the service replies with. It returns null when the descriptor is null or the call fails.
 */
package cn.shuzilm.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class MultiArgIdProxy implements IInterface {
    private String descriptor;
    public final AIClient client;
    private IBinder binder;

    public MultiArgIdProxy(AIClient aiclient, IBinder iBinder, String str) {
        this.client = aiclient;
        AppMethodBeat.i(32208);
        this.binder = iBinder;
        this.descriptor = str;
        AppMethodBeat.o(32208);
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public String getId(String str, String str2, String str3) {
        String str4 = null;
        AppMethodBeat.i(32227);
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            if (this.descriptor == null) {
                obtain2.recycle();
                obtain.recycle();
                AppMethodBeat.o(32227);
                return null;
            }
            // Write order must match the remote interface: the interface token first, then the
            // three arguments in call order, any of which may be null.
            obtain.writeInterfaceToken(this.descriptor);
            obtain.writeString(str);
            obtain.writeString(str2);
            obtain.writeString(str3);
            // The code here is always 1, unlike TransactIdProxy where the caller supplies it.
            // Flags 0 makes the call synchronous, so the reply parcel is filled when transact
            // returns.
            this.binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            // Any failure, including a remote exception raised by readException, leaves the result
            // null. Both parcels are then recycled on every path.
            str4 = obtain2.readString();
        } catch (Throwable th) {
        }
        obtain2.recycle();
        obtain.recycle();
        AppMethodBeat.o(32227);
        return str4;
    }
}
