/*
 * Resolves the app's distribution channel in three tiers: a channel embedded in an APK entry name,
 * else the FLAVOR field of the app's BuildConfig found by reflection, else a caller default.
 * getChannel is the entry point that combines them. getChannelFromApk rescans the installed APK on
 * every call. Failures inside the reflection and the zip reading are caught and printed, so each
 * one turns into the next fallback.
 */
package com.ke.httpserver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.ke.httpserver.upload.LJQPackageUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号取自apk中以 META-INF/lianjiachannel 开头的文件名，
 * 第一个"_"之后的部分即为渠道号
 * */
public class LJQChannelUtil {
    private static final String CHANNEL_KEY = "lianjiachannel";

    /**
     * 读取BuildConfig中的静态属性
     *
     * @param className BuildConfig所在的包名
     * @param value 属性名
     * @return 属性值，获取失败返回null
     */
    public static Object getBuildConfigValue(String className, String value) {
        AppMethodBeat.i(75747);

        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(value)) {
            AppMethodBeat.o(75747);
            return null;
        }

        try {
            // For className "com.example.app" this loads "com.example.app.BuildConfig". getField
            // finds only public fields, and get(null) works only for static ones, so any other
            // case is caught below and yields null.
            Class mClazz = Class.forName(className + ".BuildConfig");
            Field mField = mClazz.getField(value);
            Object mObject = mField.get(null);
            AppMethodBeat.o(75747);
            return mObject;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(75747);
        return null;
    }

    /*
     * 获取Channel(渠道号)：
     *  1、优先从apk包中META-INF/lianjiachannel获取
     *  2、其次从打包时设置的BuildConfig.FLAVOR获取
     *  3、默认值"cydetec"
     */
    public static String getChannel(Context context) {
        AppMethodBeat.i(75720);
        String result = getChannel(context, "cydetec");
        AppMethodBeat.o(75720);
        return result;
    }

    /*
     * 获取Channel(渠道号)：
     *  1、优先从apk包中META-INF/lianjiachannel获取
     *  2、其次从打包时设置的BuildConfig.FLAVOR获取
     *  3、默认值defaultChannel
     */
    public static String getChannel(Context context, String defaultChannel) {
        AppMethodBeat.i(75731);

        String result = getChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(result)) {
            AppMethodBeat.o(75731);
            return result;
        }

        String className = LJQPackageUtil.getBuildConfigClassPath();
        if (!TextUtils.isEmpty(className)) {
            // BuildConfig.FLAVOR
            Object mObjectFlavor = getBuildConfigValue(className, "FLAVOR");
            // An empty or non-String FLAVOR counts as absent and falls through to the default.
            if (mObjectFlavor instanceof String && !TextUtils.isEmpty((String) mObjectFlavor)) {
                AppMethodBeat.o(75731);
                return (String) mObjectFlavor;
            }
        }

        AppMethodBeat.o(75731);
        return defaultChannel;
    }


    /**
     * 从apk中获取渠道号
     *
     * @param context
     * @param channelKey
     * @return 渠道号，未找到返回空串
     */
    private static String getChannelFromApk(Context context, String channelKey) {
        AppMethodBeat.i(75801);

        //从apk包中获取
        String channelStr = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        // sourceDir is the path of the installed APK, which is opened as a zip archive.
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/" + channelKey;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // This is a prefix match, so the first entry starting with the key wins, even when
                // more letters follow the key before the underscore, and later matches are
                // ignored.
                if (entryName.startsWith(key)) {
                    channelStr = entryName;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Drops everything up to the first underscore: an entry named by the key followed by
        // _abc_1 splits into three parts and gives abc_1. No match, no underscore, or only a
        // trailing underscore each leave fewer than two parts, because split drops trailing empty
        // strings, and so give an empty string.
        String[] split = channelStr.split("_");
        if (split != null && split.length >= 2) {
            channelStr = channelStr.substring(split[0].length() + 1);
        } else {
            channelStr = "";
        }
        AppMethodBeat.o(75801);
        return channelStr;
    }


}
