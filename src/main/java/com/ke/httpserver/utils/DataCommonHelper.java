/*
 * Fills the report beans with app, device, identity, runtime, system and user facts. Each getter
 * builds a new bean per call from Build constants, the app-info manager, the dependency manager or
 * the user collector. The single instance keeps no state, so the getters can be called in any
 * order.
 */
package com.ke.httpserver.utils;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.bean.LJQAPPInfoBean;
import com.ke.httpserver.bean.LJQDeviceInfoBean;
import com.ke.httpserver.bean.LJQFriendshipBean;
import com.ke.httpserver.bean.LJQRuntimeInfoBean;
import com.ke.httpserver.bean.LJQSystemInfoBean;
import com.ke.httpserver.bean.LJQUserInfo;
import com.ke.httpserver.collector.LJQUserInfoCollector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the app, device, user and runtime facts attached to error reports.
 */
public final class DataCommonHelper {

    private static final DataCommonHelper INSTANCE = new DataCommonHelper();

    private DataCommonHelper() {
    }

    public static DataCommonHelper getInstance() {
        return INSTANCE;
    }

    public LJQAPPInfoBean getAppInfo(Context context) {
        LJQAPPInfoBean bean = new LJQAPPInfoBean();
        LJQAppInfoManager manager = LJQAppInfoManager.getInstance(context);
        // When the manager is null, the bean comes back with its version and identifier fields
        // unset.
        if (manager != null) {
            bean.release_version = manager.getPkgVerName();
            bean.build_version = manager.getPkgVerCode();
            bean.identifier = manager.getPackageName();
        }
        return bean;
    }

    public LJQDeviceInfoBean getDeviceInfo(Context context) {
        LJQDeviceInfoBean bean = new LJQDeviceInfoBean();
        bean.brand = Build.BRAND;
        bean.model = Build.MODEL;
        bean.udid = LJQDigDependencyManager.getUdid();
        return bean;
    }

    public LJQFriendshipBean getFriendshipInfo(Context context) {
        LJQFriendshipBean bean = new LJQFriendshipBean();
        // The udid serves both as the unique id and as the only entry of the tracking id map.
        bean.unique_id = LJQDigDependencyManager.getUdid();
        Map<String, String> ids = new HashMap<>();
        ids.put("cydetec_device_id", LJQDigDependencyManager.getUdid());
        bean.tracking_data_ids = ids;
        return bean;
    }

    public LJQRuntimeInfoBean getRuntimeInfo(Context context) {
        LJQRuntimeInfoBean bean = new LJQRuntimeInfoBean();
        LJQRuntimeInfoBean.Memory memory = new LJQRuntimeInfoBean.Memory();
        memory.free = LJQAppInfoUtils.getAvailableRAM();
        memory.size = LJQAppInfoUtils.getTotalRAM();
        bean.memory = memory;
        // Current wall time minus the time since the process started. With elapsedRealtime at
        // 500000 ms and a process start at 440000 ms, the result is now minus 60000 ms.
        // Process.getStartElapsedRealtime needs API 24.
        bean.app_start_time = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());
        bean.jailbroken = isRooted();
        bean.cpu_arch = LJQSysUtil.getCpuArchitecture();
        return bean;
    }

    public LJQSystemInfoBean getSystemInfo(Context context) {
        LJQSystemInfoBean bean = new LJQSystemInfoBean();
        bean.release_version = Build.VERSION.RELEASE;
        // Build.DISPLAY, the build's display id, is reported as the ROM version.
        bean.rom_version = Build.DISPLAY;
        return bean;
    }

    public LJQUserInfo getUserInfo() {
        LJQUserInfo bean = new LJQUserInfo();
        bean.name = LJQUserInfoCollector.getUserName();
        bean.userid = LJQUserInfoCollector.getUserId();
        bean.phone = LJQUserInfoCollector.getPhone();
        return bean;
    }

    /**
     * Returns true as soon as one of four fixed su or Superuser paths exists; it runs no command
     * and checks no other location.
     */
    private static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
