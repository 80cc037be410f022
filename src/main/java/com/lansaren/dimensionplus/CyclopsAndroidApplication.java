/*
 * Sets up the process-wide application object. On creation it stores the application and its
 * context in static fields for code without a Context, runs its init steps, then asks the system
 * for a network with internet over Wi-Fi or cellular. Each time such a network becomes available
 * it refreshes the remote app config and posts NetChangeEvent(true) on the default EventBus; when
 * one is lost it posts NetChangeEvent(false).
 */
package com.lansaren.dimensionplus;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.lansaren.dimensionplus.event.NetChangeEvent;
import com.lansaren.dimensionplus.model.AppConfigManager;

import org.greenrobot.eventbus.EventBus;

/**
 * ANDROID 主app的Application
 */

public class CyclopsAndroidApplication extends Application {
    public static final String TAG = CyclopsAndroidApplication.class.getSimpleName();

    /**
     * Holds the application context, which lives as long as the process, so this static reference
     * does not pin any Activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static Application application;

    /**
     * 拉取远程配置表
     */
    public final void refreshAppConfig() {
        AppConfigManager.INSTANCE.updateAppConfigFromNet();
    }

    public final void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Listing two transport types makes the request match either Wi-Fi or cellular, as long as
        // the network offers internet.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                if (network == null) {
                    return;
                }
                // Config is refreshed before the event is posted, and this runs again for each
                // matching network that becomes available.
                refreshAppConfig();
                EventBus.getDefault().post(new NetChangeEvent(true));
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                EventBus.getDefault().post(new NetChangeEvent(false));
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set first so the init steps that follow, and anything they start, can
        // already use them.
        CyclopsAndroidApplication.application = this;
        CyclopsAndroidApplication.appContext = getApplicationContext();
        initLogging();
        initHelper(this);
        initStartupTasks();
        initThirdPartySdks();
        initRouter();
        registerNetworkCallback();
    }


    public static void initHelper(Context context) {
    }


    /**
     * 初始化启动任务
     */
    public final void initStartupTasks() {
    }

    /**
     * 初始化三方SDK
     */
    public final void initThirdPartySdks() {
    }

    /**
     * 初始化日志
     */
    public final void initLogging() {
    }

    /**
     * 初始化路由表
     */
    public final void initRouter() {
    }
}
