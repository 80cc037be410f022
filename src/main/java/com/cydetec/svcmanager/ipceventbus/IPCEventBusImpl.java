/*
 * Receives posted events over Binder and moves them onto the main thread, where IPCEventBusManager
 * turns them back into objects and posts them.
 */
package com.cydetec.svcmanager.ipceventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

public class IPCEventBusImpl extends IEventBusService.Stub {

    public static final int MSG_POST_EVENT = 1;

    /**
     * Bound to the main looper, so each event is delivered on the main thread whatever Binder
     * thread called post.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_EVENT:
                    EventEntity entity = (EventEntity) msg.obj;
                    IPCEventBusManager.post(entity.className, entity.jsonStr);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void post(String cls, String json) throws RemoteException {
        // Calls with a null class name or null JSON are dropped without error.
        if (cls == null || json == null) {
            return;
        }
        Message msg = Message.obtain();
        EventEntity entity = new EventEntity();
        entity.className = cls;
        entity.jsonStr = json;
        msg.obj = entity;
        msg.what = MSG_POST_EVENT;
        sHandler.sendMessage(msg);
    }

    public static class EventEntity {

        public String className;
        public String jsonStr;

    }

}
