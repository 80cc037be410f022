/*
 * Sets up event posting between one UI process and one core process. init stores the context and
 * role flags and registers an IPCEventBusImpl under the name for this process's role. ipcPost then
 * looks up the other role's binder, turns the event into JSON with Gson and sends it together with
 * its class name.
 */
package com.cydetec.svcmanager.ipceventbus;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.cydetec.svcmanager.ServiceManager;

public class IPCEventBus {

    public static final String EVENTBUS_SERVICE_NAME_UI = "eventbus_service_ui";

    public static final String EVENTBUS_SERVICE_NAME_CORE = "eventbus_service_core";

    public static Context sAppContext;
    /**
     * Role flags set by init; until then both are false and ipcPost does nothing.
     */
    public static boolean sIsUI;
    public static boolean sIsCore;
    public static IEventBusService eventBusService;

    /**
     *
     * @param isUiProcess 如果这个进程是一个UI进程（可以直接和UI打交道，发送UI消息），则需要传入 true。
     * @param isCoreProcess 核心进程，我们将eventbus集中发送到核心进程，在核心进程中做发布消息
     */
    public static void init(Context appContext, boolean isUiProcess, boolean isCoreProcess) {
        if (appContext == null) {
            return;
        }
        sAppContext = appContext;
        sIsCore = isCoreProcess;
        sIsUI = isUiProcess;
        // When both flags are true, only the UI name is registered, since the UI branch is checked
        // first.
        if (sIsUI) {
            ServiceManager.addService(appContext, EVENTBUS_SERVICE_NAME_UI, new IPCEventBusImpl());
        } else if (sIsCore) {
            ServiceManager.addService(appContext, EVENTBUS_SERVICE_NAME_CORE, new IPCEventBusImpl());
        }
    }

    /**
     * 1. UI进程，向核心进程发送消息
     * <br>
     * 2. 核心进程，向UI进程发送ui消息
     */
    public static void ipcPost(Object event) {
        if (event == null) {
            return;
        }
        IBinder second = null;
        if (sIsUI) {
            second = ServiceManager.getService(sAppContext, EVENTBUS_SERVICE_NAME_CORE);
        } else if (sIsCore) {
            second = ServiceManager.getService(sAppContext, EVENTBUS_SERVICE_NAME_UI);
        } else {
            return;
        }
        // A failed lookup keeps the proxy cached by an earlier call, so the post may still go to
        // the previous binder.
        if (second != null) {
            eventBusService = IEventBusService.Stub.asInterface(second);
        }
        if (eventBusService == null) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(event);
        try {
            //记录好类的名字
            eventBusService.post(event.getClass().getName(), json);
        } catch (RemoteException e) {
        }
    }

}
