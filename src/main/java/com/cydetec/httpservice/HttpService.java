/*
 * Holds process-wide logging switches and an HTTP tag in static fields of Settings. Plain static
 * getters read them, and synchronized static setters write them and return the singleton so calls
 * can be chained. Both switches default to true and the tag to "HTTP".
 */
package com.cydetec.httpservice;

import com.cydetec.httpservice.utils.Util;

/**
 * 通用库提供对Http，Https的接入，
 * enableResponseLog 对所有业务可见，所以要注意，不要泄露隐私
 */
@SuppressWarnings({"unused", "DeprecatedIsStillUsed"})
@Deprecated
public class HttpService {
    // Overloaded with the setter below; this form only reads the current flag.
    public static boolean enableResponseLog() {
        return Settings.sEnableResponseLog;
    }

    public static boolean loggable() {
        return Settings.sLoggable;
    }

    /**
     * 线程安全的方法，所以直接加锁
     *
     * @return 单例对象
     */
    public static synchronized HttpService enableResponseLog(boolean enableResponseLog) {
        Settings.sEnableResponseLog = enableResponseLog;
        return SingletonHolder.instance;
    }

    /**
     * 线程安全的方法，所以直接加锁
     *
     * @return 单例对象
     */
    public static synchronized HttpService loggable(boolean loggable) {
        Settings.sLoggable = loggable;
        return SingletonHolder.instance;
    }

    /**
     * 线程安全的方法，所以直接加锁
     *
     * @return 单例对象
     */
    public static synchronized HttpService setHttpTAG(String tag) {
        // A null tag is rejected before it can replace the stored one.
        Util.checkNotNull(tag, "tag == null");
        Settings.sHttpTag = tag;
        return SingletonHolder.instance;
    }

    public static String getHttpTAG() {
        return Settings.sHttpTag;
    }

    private HttpService() {
    }

    public static class Settings {
        private static boolean sEnableResponseLog = true;
        private static boolean sLoggable = true;
        private static String sHttpTag = "HTTP";

        private Settings() {
        }
    }

    // The singleton is created only when this holder class is first initialised, that is, on the
    // first setter call.
    public static class SingletonHolder {
        private static HttpService instance = new HttpService();

        private SingletonHolder() {
        }
    }
}
