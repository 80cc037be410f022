/*
 * Turns an asynchronous service connection into a blocking call. When the system reports the
 * connection, the binder is passed to AIClient.deliverBinder together with this instance's
 * one-slot queue. getBinder then blocks on that queue until a binder arrives. getBinder may be
 * called only once per instance.
 */
package cn.shuzilm.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceBinderWaiter implements ServiceConnection {
    private final LinkedBlockingQueue binderQueue;
    public boolean connected;

    ServiceBinderWaiter() {
        AppMethodBeat.i(38952);
        this.connected = false;
        // With capacity one, a single binder fits; a second put would block until getBinder has
        // taken the first.
        this.binderQueue = new LinkedBlockingQueue(1);
        AppMethodBeat.o(38952);
    }

    public IBinder getBinder() {
        try {
            AppMethodBeat.i(38967);
            // The flag is set before taking, so a second call throws IllegalStateException instead
            // of waiting forever on a queue the first call already emptied.
            if (this.connected) {
                IllegalStateException illegalStateException = new IllegalStateException();
                AppMethodBeat.o(38967);
                throw illegalStateException;
            }
            this.connected = true;
            IBinder iBinder = (IBinder) this.binderQueue.take();
            AppMethodBeat.o(38967);
            return iBinder;
        } catch (InterruptedException e) {
            // Interruption while waiting is rethrown unchanged, as a checked exception that the
            // method does not declare.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        AppMethodBeat.i(38962);
        AIClient.deliverBinder(this.binderQueue, iBinder);
        AppMethodBeat.o(38962);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
