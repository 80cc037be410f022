/*
 * Receives the remote service's answer on a local binder. An incoming transaction with code 2 is
 * unpacked into an int code and an optional Bundle, and both are handed to go, which subclasses
 * implement. All other codes go to the default Binder handling.
 */
package cn.shuzilm.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OaidCallbackStub extends Binder implements AIClient.HII {
    public String descriptor = "com.hihonor.cloudservice.oaid.IOAIDCallBack";

    public OaidCallbackStub() {
        // attachInterface lets queryLocalInterface return this object when the caller is in the
        // same process.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
        try {
            if (i == 2) {
                try {
                    // The caller's interface token is checked against the callback descriptor
                    // before anything else is read.
                    parcel.enforceInterface(this.descriptor);
                    int code = parcel.readInt();
                    // The int before the Bundle is a presence flag: 0 means null, and any other
                    // value means a Bundle follows in the parcel.
                    Bundle createFromParcel = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
                    go(code, createFromParcel);
                    parcel2.writeNoException();
                    return true;
                } catch (Exception e) {
                    // A failure while handling code 2 is printed and then falls through to the
                    // default Binder handling, so no reply is written for it.
                    e.printStackTrace();
                }
            }
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
            return false;
        } catch (RemoteException e) {
            // A RemoteException from the default handler is rethrown unchanged, without being
            // declared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
