/*
 * Starts the identifier request on an already bound service binder. getID wraps the binder in an
 * OaidServiceProxy and registers a new OaidCallbackImpl, so the result arrives later on that
 * callback rather than being returned. A null binder makes getID do nothing.
 */
package cn.shuzilm.core;

import android.os.IBinder;
import android.os.IInterface;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class OaidServiceClient implements IInterface {
    public final AIClient client;
    private IBinder binder;

    public OaidServiceClient(AIClient aiclient, IBinder iBinder) {
        this.client = aiclient;
        AppMethodBeat.i(34797);
        this.binder = iBinder;
        AppMethodBeat.o(34797);
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public void getID() {
        AppMethodBeat.i(34829);
        try {
            if (this.binder != null) {
                // A local object of type OaidServiceProxy is reused if the binder has one under
                // the decoded descriptor; otherwise a proxy over the remote binder is created.
                IInterface queryLocalInterface = this.binder.queryLocalInterface(
                        AIClient.decode(this.client, AIClient.getServiceDescriptorCodes()));
                (queryLocalInterface instanceof OaidServiceProxy
                        ? (OaidServiceProxy) queryLocalInterface
                        : new OaidServiceProxy(this.binder))
                        .registerCallback(new OaidCallbackImpl(this.client));
            }
        } catch (Exception e) {
            // Errors are printed and dropped, so getID gives no sign of failure.
            e.printStackTrace();
        }
        AppMethodBeat.o(34829);
    }
}
