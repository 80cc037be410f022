/*
 * Binds the app process to a camera's Wi-Fi network once the system reports it available. A
 * CameraNetworkBinder holds the registered WifiNetworkCallback and the ConnectivityManager it was
 * registered with. When a network appears, the callback checks the current SSID against
 * CameraHost, binds the process to that network if accepted, and reports the outcome. Each outcome
 * first unregisters the callback through its binder when that is still reachable, and only then
 * notifies the bind callback. Context, binder and manager are held through weak references.
 */
package com.bralelor.camera.library.cameramanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.bralelor.camera.library.connection.CameraHost;

import java.lang.ref.WeakReference;

public class HZCameraNetwork {

    public interface HZICameraBindNetworkCallback {

        void onBindSuccess();

        void onBindFailed(int errorCode);
    }

    public interface HZICameraUnbindNetworkCallback {

    }

    public static class CameraNetworkBinder {

        public WifiNetworkCallback networkCallback;

        public ConnectivityManager connectivityManager;

        public static void unbindBinder(CameraNetworkBinder binder) {
            binder.unbind();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public final void unbind() {
            if (connectivityManager != null) {
                if (networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                networkCallback = null;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public static class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

            public WeakReference<Context> contextRef;

            public HZICameraBindNetworkCallback bindCallback;

            public WeakReference<CameraNetworkBinder> binderRef;

            public WeakReference<ConnectivityManager> connectivityManagerRef;

            /**
             * Tears down the registration before reporting, so the callback is no longer
             * registered once a result has been given; errorCode matters only when succeed is
             * false.
             */
            public final void notifyResult(boolean succeed, int errorCode) {
                if (binderRef != null) {
                    CameraNetworkBinder binder = binderRef.get();
                    if (binder != null) {
                        unbindBinder(binder);
                    }
                }
                if (bindCallback != null) {
                    if (succeed) {
                        bindCallback.onBindSuccess();
                    } else {
                        bindCallback.onBindFailed(errorCode);
                    }
                }
            }

            @Override
            public void onAvailable(Network network) {
                // A lost or never-set context ends the attempt with 4001, since both system
                // services below need it.
                if (contextRef == null) {
                    notifyResult(false, 4001);
                    return;
                }
                Context context = contextRef.get();
                if (context == null) {
                    notifyResult(false, 4001);
                    return;
                }
                ConnectivityManager connectivityManager = null;
                if (connectivityManagerRef != null) {
                    connectivityManager = connectivityManagerRef.get();
                }
                // Falls back to the system service when the weak reference was never set or has
                // been cleared, and caches the result for later calls.
                if (connectivityManager == null) {
                    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        connectivityManagerRef = new WeakReference<ConnectivityManager>(connectivityManager);
                    }
                }
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                CameraHost cameraHost = CameraHost.getInstance();
                WifiInfo wifiInfo = wm.getConnectionInfo();
                // The SSID goes to canConnectTo exactly as WifiInfo returns it, with no quotes
                // stripped.
                String ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
                String msg = "Network available: " + ssid;
                // A null WifiInfo also lands here, because it yields an empty SSID.
                if (TextUtils.isEmpty(ssid)) {
                    notifyResult(false, 4004);

                } else if (cameraHost.canConnectTo(ssid)) {
                    boolean succeeded = false;
                    // Clearing the binding before setting it drops any earlier process binding
                    // first; API 23 and later use bindProcessToNetwork, older versions the static
                    // setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= 23) {
                        connectivityManager.bindProcessToNetwork(null);
                        succeeded = connectivityManager.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        succeeded = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    msg = "Bind camera network: " + succeeded;
                    // 4002 is reported only if the bind call returned false.
                    notifyResult(succeeded, 4002);

                } else {
                    notifyResult(false, 4003);//连接的不是相机的 网络
                }
            }
        }
    }
}
