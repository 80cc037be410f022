/*
 * Builds the runtime permission set needed to scan and connect, then checks each entry against the
 * granted state for a Context. getRequiredPermissions chooses the Bluetooth pair by SDK level,
 * getMissingPermissions filters that list through ContextCompat, and hasAllPermissions reduces the
 * filtered list to a boolean. The missing list can be passed straight to a permission request.
 */
package com.lansaren.android.module.rtk.bdxt.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理工具类
 * 统一管理扫描和连接所需的权限
 */
public class PermissionHelper {

    /**
     * 检查所有必需的权限是否已授予
     * @param context 上下文
     * @return true=所有权限已授予，false=有权限未授予
     */
    public static boolean hasAllPermissions(Context context) {
        List<String> missingPermissions = getMissingPermissions(context);
        return missingPermissions.isEmpty();
    }

    /**
     * 获取未授予的权限列表
     * @param context 上下文
     * @return 未授予的权限列表
     */
    public static List<String> getMissingPermissions(Context context) {
        List<String> missingPermissions = new ArrayList<>();

        // The required list is rebuilt on every call, so each caller gets its own copy and may
        // modify it.
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    /**
     * 获取所有必需的权限列表（扫描 + 连接）
     * 根据Android版本返回适配的权限
     */
    public static List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();

        // 1. 定位权限
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // 2. 蓝牙权限（根据Android版本适配）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {  // Android 12+ (API 31+)
            // From API 31 up, scan and connect replace the legacy pair, e.g. on API 30 the list
            // holds BLUETOOTH and BLUETOOTH_ADMIN instead, so it has five entries either way.
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {  // Android 11及以下 (API 30-)
            permissions.add(Manifest.permission.BLUETOOTH);
            permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
        }

        // 3. 网络权限
        permissions.add(Manifest.permission.INTERNET);
        // INTERNET and ACCESS_NETWORK_STATE are install-time permissions, so once they are
        // declared in the manifest they are granted and do not appear in the missing list.
        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);

        return permissions;
    }
}
