/*
 * Static entry points for log salvage. A volatile switch gates pullSalvage, which calls
 * SalvageApi.fetchCommand, and setting the switch also forwards it to LJTrafficStats. Listeners
 * registered here go into the SalvageApi singleton's map, where a second registration for a type
 * replaces the first.
 */
package com.ke.crashly.salvage;

import com.ke.crashly.salvage.bean.SalvageInfo;
import com.ke.trafficstats.LJTrafficStats;
import com.cydetec.ljlog.bean.FileBean;

import java.util.List;

public class SalvageHelper {
    private volatile static boolean isPushSalvageEnabled = false;

    @Deprecated
    public static void doSalvage(int commandType, long startTime, long endTime, String recordId) {
        // Only command type 1 has an action; every other type is ignored.
        switch (commandType) {
            case 1:
                SalvageApi.getInstance().uploadLocalNetDetailLog(startTime, endTime, recordId);
                break;
        }
    }

    public interface PushLogFilePathListener {
        /**
         * 回调日志文件路径，以及日志开始的时间截
         *
         * @return 日志路径和开始结束时间戳的数组
         */
        List<FileBean> pushFilePaths(SalvageInfo info);
    }

    /**
     * 注册Path 监听器
     *
     * @param type         监听类型
     * @param pathListener 监听器
     */
    public static void addPushLogFilePathListener(int type, PushLogFilePathListener pathListener) {
        // ConcurrentHashMap rejects null values, so a null listener is ignored rather than allowed
        // to throw.
        if (pathListener == null) {
            return;
        }
        SalvageApi.getInstance().pushLogFilePathListeners.put(type, pathListener);
    }

    /**
     * 注销对应类型的监听器
     *
     * @param type 日志类型
     */
    public static void removePushLogFilePathListener(int type) {
        SalvageApi.getInstance().pushLogFilePathListeners.remove(type);
    }


    /**
     * 拉取日志回捞指令
     */
    public static void pullSalvage() {
        // While the switch is off, no poll request is made.
        if (isPushSalvageEnabled) {
            SalvageApi.getInstance().fetchCommand();
        }
    }

    /**
     * 运行时更改日志回捞开关
     */
    public static void setPushSalvageEnabled(boolean enable) {
        isPushSalvageEnabled = enable;
        LJTrafficStats.setPushSalvageEnabled(enable);
    }

    public static boolean isPushSalvageEnabled() {
        return isPushSalvageEnabled;
    }
}
