/*
 * Client-side proxy for a remote identifier service. registerCallback sends a callback binder so
 * that the service can report back through it later.
 */
package cn.shuzilm.core;

import android.os.IBinder;
import android.os.Parcel;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class OaidServiceProxy implements AIClient.HI {
    private IBinder remote;

    public OaidServiceProxy(IBinder iBinder) {
        AppMethodBeat.i(38517);
        this.remote = iBinder;
        AppMethodBeat.o(38517);
    }

    @Override
    public void registerCallback(OaidCallbackStub oaidCallbackStub) {
        AppMethodBeat.i(38540);
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
            obtain.writeStrongBinder(oaidCallbackStub);
            // Transaction code 2 with flags 0 waits until the service has accepted the
            // registration. The identifier itself arrives later through the callback's onTransact,
            // not in this reply.
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        } catch (Throwable e) {
            // Failures are printed and swallowed, so the caller never learns that registration
            // failed.
            e.printStackTrace();
        } finally {
            obtain2.recycle();
            obtain.recycle();
            AppMethodBeat.o(38540);
        }
    }
}
