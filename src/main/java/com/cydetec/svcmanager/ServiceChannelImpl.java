/*
 * Builds the in-process service channel binder in a static initializer, together with a
 * MatrixCursor carrying it that ServiceChannelCursor.makeCursor creates. Registered binders live
 * in a concurrent map keyed by service name. getService first asks the reflective
 * ProxyServiceFactory and only falls back to that map, evicting dead entries as it reads them.
 */
package com.cydetec.svcmanager;

import android.database.MatrixCursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cydetec.svcmanager.creators.IServiceChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceChannelImpl {

    public static IServiceChannel.Stub sServiceChannelImpl;

    public static MatrixCursor sServiceChannelCursor;

    private static final String TAG = "ServiceChannelImpl";

    static {
        sServiceChannelImpl = new IServiceChannel.Stub() {
            @Override
            public void addService(String serviceName, IBinder service) throws RemoteException {
                // A second registration under the same name replaces the first; ConcurrentHashMap
                // rejects a null name or binder with NullPointerException.
                sServices.put(serviceName, service);
            }

            @Override
            public IBinder getService(String serviceName) throws RemoteException {

                if (ServiceManagerEnv.isDebug()) {
                    String msg =  "[getService] --> serviceName = " + serviceName;
                }

                if (TextUtils.isEmpty(serviceName)) {
                    throw new IllegalArgumentException();
                }

                // When the static factory returns a binder for a name, a binder registered under
                // the same name is never reached.
                IBinder _service = ProxyServiceFactory.getService(serviceName);
                if (_service != null) {
                    return _service;
                }

                if (ServiceManagerEnv.isDebug()) {
                    String msg =  "[getService] --> serviceName = " + serviceName + "-->静态服务获取为空";
                }

                /**
                 * 若获取的远程Service的IBinder已经死亡，
                 * 则从后台进程的服务列表中移除此服务IBinder的引用。
                 */
                IBinder service = sServices.get(serviceName);
                // A registered binder whose host process has died is evicted lazily, only when it
                // is next looked up, and the caller gets null instead of the dead binder.
                if (service != null && (!service.isBinderAlive() || !service.pingBinder())) {

                    if (ServiceManagerEnv.isDebug()) {
                        String msg = "[getService] --> service died:" + serviceName;
                    }

                    sServices.remove(serviceName);
                    return null;
                }

                return service;
            }

            @Override
            public void removeService(String serviceName) throws RemoteException {
                sServices.remove(serviceName);
            }
        };

        sServiceChannelCursor = ServiceChannelCursor.makeCursor(sServiceChannelImpl);
    }

    /**
     * Static initializers run in textual order, so this map is still null while the block above
     * runs; the stub reads it only when its methods are called, so nothing may call them during
     * class initialization.
     */
    private static Map<String, IBinder> sServices = new ConcurrentHashMap<>();
}
