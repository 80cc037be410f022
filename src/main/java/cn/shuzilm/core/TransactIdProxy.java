/*
 * Calls a remote binder interface whose descriptor and transaction code are fixed at construction,
 * and reads back one string. getId returns null when the descriptor is missing, when the code is
 * negative, or when the call fails in any way.
 */
package cn.shuzilm.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class TransactIdProxy implements IInterface {
    private String descriptor;
    public final AIClient client;
    private IBinder binder;
    private int transactionCode;

    public TransactIdProxy(AIClient aiclient, IBinder iBinder, String str, int i) {
        this.client = aiclient;
        AppMethodBeat.i(32694);
        this.binder = iBinder;
        this.descriptor = str;
        this.transactionCode = i;
        AppMethodBeat.o(32694);
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public String getId() {
        String str = null;
        AppMethodBeat.i(32710);
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // A null descriptor or a negative code ends the call with null before anything is
            // written.
            if (this.descriptor == null || this.transactionCode < 0) {
                obtain2.recycle();
                obtain.recycle();
                AppMethodBeat.o(32710);
                return null;
            }
            obtain.writeInterfaceToken(this.descriptor);
            this.binder.transact(this.transactionCode, obtain, obtain2, 0);
            // readException rethrows an error reported by the remote side; the empty catch turns
            // that, like any transport failure, into a null result.
            obtain2.readException();
            str = obtain2.readString();
        } catch (Throwable th) {
        }
        obtain2.recycle();
        obtain.recycle();
        AppMethodBeat.o(32710);
        return str;
    }
}
