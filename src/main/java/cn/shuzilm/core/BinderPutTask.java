/*
 * Hands a binder to a waiting consumer. run puts the stored binder into the stored queue, blocking
 * while the queue is full. Any exception is dropped, including interruption, and in that case the
 * binder is never delivered.
 */
package cn.shuzilm.core;

import android.os.IBinder;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.LinkedBlockingQueue;

public class BinderPutTask implements Runnable {
    public final IBinder binder;
    public final LinkedBlockingQueue queue;

    public BinderPutTask(LinkedBlockingQueue linkedBlockingQueue, IBinder iBinder) {
        AppMethodBeat.i(38647);
        this.queue = linkedBlockingQueue;
        this.binder = iBinder;
        AppMethodBeat.o(38647);
    }

    @Override
    public void run() {
        AppMethodBeat.i(38654);
        try {
            this.queue.put(this.binder);
        } catch (Exception e) {
        }
        AppMethodBeat.o(38654);
    }
}
