/*
 * Client-side entry point for registering, looking up and removing named IBinder services through
 * a shared service channel. getServerChannel supplies that channel: a cached remote one while it
 * is alive, the in-process implementation in local-provider mode, or else one obtained by querying
 * a content provider URI built from the package name. Lookups check a soft-referenced cache, then
 * the channel, and cache the wrapped binder; add and remove drop the cache entry before calling
 * the channel.
 */
package com.cydetec.svcmanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.cydetec.svcmanager.creators.IServiceChannel;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**********************************
 * Description: 服务管理类
 **********************************/
public final class ServiceManager {

    /**********************************
     * 客户端缓存数据
     */
    private static Map<String, SoftReference<IBinder>> sIBinderCache
        = new ConcurrentHashMap<>();

    /**********************************
     * 服务端服务通道使用的uri
     */
    private static Uri sServiceChannelUri;

    /**********************************
     * 服务端通信管理器
     */
    private static IServiceChannel sServerChannel;

    /**********************************
     * 服务绑定生死通知Action常量
     */
    public static final String BINDER_DIED_ACTION = "com.cydetec.svcmanager.action.BINDER_DIED_ACTION";
    /**********************************
     * 服务名称key常量
     */
    public static final String SERVICE_NAME_KEY = "servcie_name";

    /**********************************
     * 日志Tag
     */
    private static final String TAG = "ServiceManager";

    /**
     * 注册服务到后台
     * @param context      上下文
     * @param serviceName  服务名称
     * @param service      服务IBinder对象
     */
    public static boolean addService(Context context, String serviceName, IBinder service) {

        // Returns true once a channel exists, even if the remote call throws RemoteException. Any
        // locally cached binder for this name is dropped first, so later lookups fetch the new one.
        sIBinderCache.remove(serviceName);
        IServiceChannel channel = getServerChannel(context);
        if (channel == null) {
            return false;
        }

        try {
            channel.addService(serviceName, service);
        } catch (RemoteException e){
            ServiceManagerEnv.isDebug();
        }

        return true;
    }

    /**
     * 获取服务端通信接口
     * @param context
     * @return
     */
    public static IServiceChannel getServerChannel(Context context) {

        if (ServiceManagerEnv.isDebug()) {
            String msg = "[getServerChannel] begin = " + SystemClock.elapsedRealtime();
        }

        // A cached channel is reused only while its binder is alive and answers a ping; otherwise
        // a fresh one is fetched, which also covers a provider process that has died.
        if (sServerChannel != null && sServerChannel.asBinder().isBinderAlive() && sServerChannel.asBinder().pingBinder()) {
            return sServerChannel;
        }

        // This test comes before the context check, so in local-provider mode a null context still
        // yields the in-process stub; that stub is not stored in sServerChannel.
        if (ServiceManagerEnv.isLocalProvider()) {
            return ServiceChannelImpl.sServiceChannelImpl;
        }

        if (context == null) {
            return null;
        }

        IServiceChannel channel = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                .query(getServiceChannelUri(context),
                    null, null, null, null);

            // asInterface wraps the binder taken from the cursor as a proxy, or returns the local
            // stub when it lives in this process; a null binder becomes a null channel, which is
            // stored and returned.
            channel = IServiceChannel.Stub
                .asInterface(ServiceChannelCursor.getBinder(cursor));
            sServerChannel = channel;
        } catch (Exception e) {
            // Any failure, such as a missing provider, leaves channel null and leaves the previous
            // sServerChannel unchanged.
            ServiceManagerEnv.isDebug();
        }finally {
            // The cursor is closed after the binder has been taken from it, whether or not
            // extraction succeeded.
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ServiceManagerEnv.isDebug();
                }
            }
        }

        if (ServiceManagerEnv.isDebug()) {
            String msg = "[getServerChannel] end = " + SystemClock.elapsedRealtime();
        }

        return channel;
    }

    /**
     * 获取指定服务
     * @param context     上下文
     * @param serviceName 服务名称
     * @return 服务IBinder
     */
    public static IBinder getService(Context context, String serviceName) {

        if (ServiceManagerEnv.isDebug()) {
            String msg = "[getService] begin = " + SystemClock.elapsedRealtime();
        }

        IBinder service = null;
        // A cached binder is returned without a liveness check; an entry whose soft reference the
        // garbage collector has cleared falls through to a channel lookup.
        SoftReference<IBinder> cacheRef = sIBinderCache.get(serviceName);
        if (cacheRef != null) {
            service = cacheRef.get();
            if (service != null) {
                return service;
            }
        }

        IServiceChannel channel = getServerChannel(context);
        if (channel == null) {
            return null;
        }

        try {
            service = channel.getService(serviceName);
            // A null result is not cached, so the next call asks the channel again.
            if (service != null) {

                if (ServiceManagerEnv.isDebug()) {
                    String msg = "[getService] Found service from remote service channel: " + serviceName;
                }

                // The cache holds what ServiceWrapper.factory returns rather than the raw binder,
                // so cache hits and fresh lookups hand back the same kind of object.
                service = ServiceWrapper.factory(context, serviceName, service);
                sIBinderCache.put(serviceName, new SoftReference<IBinder>(service));
            }
        } catch (RemoteException e){
            ServiceManagerEnv.isDebug();
        }

        if (ServiceManagerEnv.isDebug()) {
            String msg = "[getService] end = " + SystemClock.elapsedRealtime();
        }

        return service;
    }

    public static Uri getServiceChannelUri(Context context) {
        if (sServiceChannelUri == null) {
            String authority = context.getPackageName() + ".svcmanager";
            sServiceChannelUri = Uri.parse("content://" + authority + "/severchannel");
        }
        return sServiceChannelUri;
    }

    /**
     * 移除服务
     * @param context
     * @param serviceName
     * @return true 已请求移除服务，false 无法获取服务通道
     */
    public static boolean removeService(Context context, String serviceName) {

        // The local cache is cleared first, so this process stops returning the old binder even if
        // no channel can be reached.
        if (sIBinderCache.containsKey(serviceName)) {
            sIBinderCache.remove(serviceName);
        }

        IServiceChannel channel = getServerChannel(context);
        if (channel == null) {
            return false;
        }

        try {
            channel.removeService(serviceName);
        } catch (RemoteException e){
            ServiceManagerEnv.isDebug();
        }

        return true;
    }

    /**
     * Setting localProvider makes later getServerChannel calls return the in-process stub, but a
     * live channel already held in sServerChannel still wins because it is checked first.
     */
    public static void setServiceManagerEnv(boolean debug, boolean localProvider) {
        ServiceManagerEnv.setIsDebug(debug);
        ServiceManagerEnv.setIsLocalProvider(localProvider);
    }

}
