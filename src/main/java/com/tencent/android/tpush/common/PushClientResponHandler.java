/*
 * Matches broadcast requests to their result broadcasts. sendRequest stamps each outgoing intent
 * with a bcRequestId, stores the callback under that id and schedules a 180-second timeout task.
 * onReceive reads the id from the result intent, delivers onResult and cancels that timeout.
 * Whichever of the result or the timeout finds the callback first removes it, so the other path
 * finds nothing and only logs. Separately, delayedRequests holds callbacks that are all fired and
 * cleared when a SERVICE_START broadcast arrives, and the shared instance is registered as a
 * receiver on the first sendRequest.
 */
package com.tencent.android.tpush.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.tpns.baseapi.base.util.CommonWorkingThread;
import com.tencent.tpns.baseapi.base.util.Logger;
import com.tencent.tpns.baseapi.base.util.TTask;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushClientResponHandler extends BroadcastReceiver {

    /**
     * null means not yet registered; it becomes true only after registration succeeds, so a failed
     * attempt is retried on the next sendRequest.
     */
    private volatile Boolean receiverRegistered;
    /**
     * Pending callbacks keyed by the bcRequestId sent with the request; an entry leaves on its
     * result or on its timeout.
     */
    private Map<Long, ResultCallback> resultCallbacks;
    /**
     * Scheduled timeout tasks under the same ids, kept so that a result can cancel its timeout.
     */
    private Map<Long, TTask> timeoutTasks;
    /**
     * Callbacks waiting for SERVICE_START, keyed by the object the caller gives to
     * addDelayedRequest and later passes to removeDelayedRequest.
     */
    private Map<Object, ResultCallback> delayedRequests;

    /**
     * Holder idiom: the JVM runs this static block the first time getInstance touches the class,
     * so the shared instance is built once and lazily.
     */
    public static class InstanceHolder {
        public static PushClientResponHandler instance;

        static {
            AppMethodBeat.i(63811);
            instance = new PushClientResponHandler();
            AppMethodBeat.o(63811);
        }
    }

    public interface ResultCallback {
        void onTimeout(Context context, Intent requestIntent);

        void onResult(Context context, Intent resultIntent);
    }

    public PushClientResponHandler() {
        AppMethodBeat.i(35021);
        // Concurrent maps, because they are touched both by callers of sendRequest and by tasks
        // running on CommonWorkingThread.
        this.resultCallbacks = new ConcurrentHashMap<Long, ResultCallback>();
        this.delayedRequests = new ConcurrentHashMap<Object, ResultCallback>();
        this.timeoutTasks = new ConcurrentHashMap<Long, TTask>();
        AppMethodBeat.o(35021);
    }

    public static PushClientResponHandler getInstance() {
        return InstanceHolder.instance;
    }

    private void registerReceiver(Context context) {
        AppMethodBeat.i(35123);
        if (null == this.receiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.tencent.android.xg.vip.action.REGISTER.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.FLUSH.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.TAG.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.ACCOUNT.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.QUERYTAGS.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.ATTRIBUTE.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.UNREGISTER.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.UPDATE.OTHER.TOKEN.RESULT.V4");
                filter.addAction("com.tencent.android.xg.vip.action.SERVICE_START.V4");
                filter.addAction("com.tencent.android.xg.vip.action.CHECK_CONNECT_STATE.RESULT.V4");
                // Registers the shared instance from getInstance(), not necessarily this object;
                // on failure the catch logs and receiverRegistered stays null.
                BroadcastAgent.registerReceiver(context, getInstance(), filter, 4);
                this.receiverRegistered = new Boolean(true);
            } catch (Throwable e) {
                Logger.e("PushClientResponHandler", "initRegisterReceiver failed, e:", e);
            }
        }
        AppMethodBeat.o(35123);
    }

    @Override
    public void onReceive(final Context context, final Intent requestIntent) {
        AppMethodBeat.i(35036);
        // The intent and its extras bundle are copied before the hand-off, so the worker task
        // reads its own copy after onReceive has returned; a failure while copying extras is
        // ignored and the copy keeps what the Intent constructor gave it.
        final Intent intentCopy = new Intent(requestIntent);
        try {
            if (requestIntent.getExtras() != null) {
                intentCopy.replaceExtras(new Bundle(requestIntent.getExtras()));
            }
        } catch (Throwable e) {
        }
        // The deferred task holds the application context rather than the context passed to
        // onReceive.
        final Context appContext = context.getApplicationContext();
        CommonWorkingThread.getInstance().execute(new TTask() {
            @Override
            public void TRun() {
                AppMethodBeat.i(66668);
                Logger.d("PushClientResponHandler", "onReceive, intentCopy:" + intentCopy.toString());
                // SERVICE_START carries no request id; it only fires every delayed request.
                if ("com.tencent.android.xg.vip.action.SERVICE_START.V4".equals(intentCopy.getAction())) {
                    PushClientResponHandler.this.resendDelayedRequests(appContext, intentCopy);
                    AppMethodBeat.o(66668);
                    return;
                }
                // -1 is the default when the extra is missing, so an intent without bcRequestId is
                // logged and dropped; a result with bcRequestId 12345 looks up the callback stored
                // under 12345.
                long requestId = intentCopy.getLongExtra("bcRequestId", -1);
                if (requestId == -1) {
                    Logger.w("PushClientResponHandler", "onReceive requestId was invalid, intent:" + intentCopy.toString());
                    AppMethodBeat.o(66668);
                    return;
                }
                ResultCallback resultReceiverCallBack = (ResultCallback) PushClientResponHandler.this.resultCallbacks.get(requestId);
                if (resultReceiverCallBack != null) {
                    // Removed before onResult so that a timeout task running later finds no
                    // callback and only logs.
                    PushClientResponHandler.this.resultCallbacks.remove(requestId);
                    resultReceiverCallBack.onResult(appContext, intentCopy);
                    //取消该请求的超时任务
                    TTask timeoutTask = (TTask) PushClientResponHandler.this.timeoutTasks.get(requestId);
                    if (timeoutTask != null) {
                        Logger.d("PushClientResponHandler", "Removing timeoutTask for requestId: " + requestId);
                        CommonWorkingThread.getInstance().remove(timeoutTask);
                        PushClientResponHandler.this.timeoutTasks.remove(requestId);
                    } else {
                        Logger.w("PushClientResponHandler", "No timeoutTask found for requestId: " + requestId);
                    }
                } else {
                    // Reached when the timeout already fired, when a second result arrives for the
                    // same id, or when the id was never stored by this instance.
                    Logger.w("PushClientResponHandler", "onReceive resultReceiverCallBack was null, intent:" + intentCopy.toString());
                }
                AppMethodBeat.o(66668);
            }
        });
        AppMethodBeat.o(35036);
    }

    public void sendRequest(final Context context, final Intent intent, final ResultCallback resultReceiverCallBack) {
        AppMethodBeat.i(35066);
        registerReceiver(context);
        // The nanoTime value becomes the id and is written into the intent as bcRequestId;
        // onReceive reads the same extra back from the result broadcast.
        final long requestId = System.nanoTime();
        if (intent != null) {
            intent.putExtra("bcRequestId", requestId);
        }
        BroadcastAgent.sendBroadcast(context, intent);
        Logger.d("PushClientResponHandler", "sendRequet requestID:" + requestId + " , requestIntent:" + intent.toString());
        if (resultReceiverCallBack != null) {
            this.resultCallbacks.put(requestId, resultReceiverCallBack);

            //请求超时任务
            TTask timeoutTask = new TTask() {
                @Override
                public void TRun() {
                    AppMethodBeat.i(64645);
                    ResultCallback tmpResultReceiverCallBack = PushClientResponHandler.this.resultCallbacks.get(requestId);
                    if (tmpResultReceiverCallBack != null) {
                        Logger.d("PushClientResponHandler", "onRequest timeOut requestID:" + requestId + " , requestIntent:" + intent.toString());
                        // Both map entries are removed before onTimeout, so a result arriving
                        // afterward finds no callback.
                        PushClientResponHandler.this.resultCallbacks.remove(requestId);
                        PushClientResponHandler.this.timeoutTasks.remove(requestId); // 移除任务引用
                        tmpResultReceiverCallBack.onTimeout(context, intent);
                    } else {
                        Logger.d("PushClientResponHandler", "onRequest timeOut check requestID:" + requestId + " , requestIntent:" + intent.toString());
                    }
                    AppMethodBeat.o(64645);
                }
            };
            timeoutTasks.put(requestId, timeoutTask); // 跟踪任务，收到结果时取消

            // Runs after 180000 ms (three minutes) unless onReceive removes it from the worker
            // first.
            CommonWorkingThread.getInstance().execute(timeoutTask, 180000L);
        } else {
            // Without a callback no map entry or timeout is kept, and any result for this id is
            // logged as having no callback.
            Logger.w("PushClientResponHandler", "sendRequet, resultReceiverCallBack was null");
        }
        AppMethodBeat.o(35066);
    }

    /**
     * A null key or callback is logged and ignored; a repeated key replaces the earlier callback,
     * since the map holds one value per key.
     */
    public void addDelayedRequest(Object timeOutRunnable, ResultCallback resultReceiverCallBack) {
        AppMethodBeat.i(35075);
        if (timeOutRunnable == null || resultReceiverCallBack == null) {
            Logger.w("PushClientResponHandler", "addDelaySendRequest, timeOutRunnable or resultReceiverCallBack was null");
        } else {
            this.delayedRequests.put(timeOutRunnable, resultReceiverCallBack);
        }
        AppMethodBeat.o(35075);
    }

    /**
     * Drops a delayed callback without calling it; an absent key changes nothing, and a null key
     * makes ConcurrentHashMap.remove throw, which the catch logs.
     */
    public void removeDelayedRequest(Object timeOutRunnable) {
        AppMethodBeat.i(35084);
        Logger.d("PushClientResponHandler", "onDelayRequestTimeOut:" + timeOutRunnable);
        try {
            this.delayedRequests.remove(timeOutRunnable);
        } catch (Throwable e) {
            Logger.d("PushClientResponHandler", "onDelayRequestTimeOut:" + timeOutRunnable);
        }
        AppMethodBeat.o(35084);
    }

    /**
     * Calls onResult with the SERVICE_START intent on every delayed callback and empties the map.
     * Each entry is removed in finally, so one that throws is logged, still dropped, and the loop
     * goes on. Entries added during the loop may or may not be visited, because
     * ConcurrentHashMap's iterator is weakly consistent.
     */
    public void resendDelayedRequests(Context context, Intent intent) {
        AppMethodBeat.i(35111);
        try {
            Logger.d("PushClientResponHandler", "safeReSendDelayRequestndRemove start === delaySendRequestCallbackList.size():" + this.delayedRequests.size());
            Iterator<Map.Entry<Object, ResultCallback>> it = this.delayedRequests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Object, ResultCallback> entry = it.next();
                try {
                    ResultCallback rer = entry.getValue();
                    Logger.d("PushClientResponHandler", "safeReSendDelayRequestndRemove callback:" + rer);
                    if (rer != null) {
                        rer.onResult(context, intent);
                    }
                } catch (Throwable th) {
                    Logger.e("PushClientResponHandler", "safeExecuteAndRemove execute delay request fail,e: ", th);
                } finally {
                    it.remove();
                }
            }
            Logger.d("PushClientResponHandler", "safeReSendDelayRequestndRemove end ======delaySendRequestCallbackList.size():" + this.delayedRequests.size());
        } catch (Throwable t) {
            Logger.e("PushClientResponHandler", "safeExecuteAndRemove fail, error: ", t);
        }
        AppMethodBeat.o(35111);
    }
}
