/*
 * Runs a network path diagnosis through LDNetDiagnoService and relays the service's listener
 * events to the TaskCallBack on the main thread. The setters must be called before start(),
 * because the runnable reads appCode, appName, uid, domain and debug only when it builds the
 * service. BaseTask.start runs this task on the calling thread, so the service is built and
 * execute is called on that thread.
 */
package com.lansaren.android.networkdetection.task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lansaren.android.networkdetection.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.lansaren.android.networkdetection.netease.LDNetDiagnoService.LDNetDiagnoService;

/**
 * 网络链路诊断任务，由{@link BaseTask#start()}在调用线程中同步执行，
 * 结果通过主线程回调
 */
public class TraceTask extends BaseTask implements LDNetDiagnoListener {

    public Application context;
    public String target;

    public String appCode, appName, uid, domain;
    public boolean debug;
    /**
     * Bound to the main looper, so each posted callback runs on the main thread whatever thread
     * the service reports from.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public TraceTask(Application context, String target, TaskCallBack callback) {
        super(target, callback);
        this.context = context;
        this.target = target;
    }

    @Override
    public void OnNetDiagnoFinished(final String msg) {
        // With no callback set, the message is dropped; msg is final so the posted Runnable can
        // capture it.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdate(msg);
                }
            });
        }
    }

    /**
     * Same as OnNetDiagnoFinished, but delivers the final result through onFinished.
     */
    @Override
    public void OnNetDiagnoUpdated(final String msg) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinished(msg);
                }
            });
        }
    }

    @Override
    public Runnable createRunnable() {
        // Returns the same Runnable instance on every call, not a new one.
        return traceRunnable;
    }

    /**
     * The fields are read only when run() executes, so values set through the setters after
     * construction still take effect.
     */
    public Runnable traceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // An exception from building or starting the service is caught below and reported
                // through onError on the main thread.
                LDNetDiagnoService diagnoService = new LDNetDiagnoService(
                        context,
                        appCode,
                        appName,
                        uid,
                        "",
                        domain,
                        target,
                        "", "", "", "",
                        debug,
                        TraceTask.this);
                diagnoService.setIfUseJNICTrace(true);
                diagnoService.execute(new String[]{});
            } catch (final Exception e) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }

        }
    };

}
