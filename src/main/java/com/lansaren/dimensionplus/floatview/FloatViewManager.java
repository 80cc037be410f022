/*
 * Keeps one shared registry of overlay windows, keyed by tag, and checks whether the app may draw
 * over other apps. addWindow builds a FloatWindow, shows it and stores it, first removing any
 * window already held under the same tag. removeAll detaches every stored window and empties the
 * map. checkOverlayPermission chooses its check by API level and reports the outcome through
 * PermissionCallback.
 */
package com.lansaren.dimensionplus.floatview;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 悬浮窗管理
 */
public class FloatViewManager {

    /**
     * addWindow keeps at most one window per tag, because it removes an older one before storing
     * the new one.
     */
    public Map<String, FloatWindow> windows = new HashMap<>();

    public static final FloatViewManager instance = new FloatViewManager();

    public static FloatViewManager getInstance(){
        return instance;
    }

    /**
     * checkOverlayPermission
     * 检查权限
     *
     */
    public void checkOverlayPermission(@NonNull Context context, @Nullable FloatViewManager.PermissionCallback permissionCallback){
        // From O on, the runtime and app-op check runs first and Settings is the fallback; without
        // a callback the outcome is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean granted = hasOverlayPermission(context);
            if (granted){
                if(permissionCallback != null){
                    permissionCallback.onGranted();
                }
            }else{
                if(permissionCallback != null){
                    permissionCallback.onResult(true);
                }
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From M up to but not including O, only Settings.canDrawOverlays decides.
            boolean granted = canDrawOverlays(context);
            if(granted){
                if(permissionCallback != null){
                    permissionCallback.onGranted();
                }
            }else{
                if(permissionCallback != null){
                    permissionCallback.onResult(true);
                }
            }
        }else{
            // Before M, overlay permission is granted at install time, so it is reported as
            // granted.
            if(permissionCallback != null){
                permissionCallback.onGranted();
            }
        }
    }

    /**
     * 移除所有悬浮窗
     */
    public void removeAll(){
        for (FloatWindow window: windows.values()){
            window.remove();
        }
        windows.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final boolean hasOverlayPermission(Context context) {
        // Falls back to Settings.canDrawOverlays when the permission or its app op is not granted.
        if (isPermissionGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public final boolean isPermissionGranted(Context context, String permission){
        if(ContextCompat.checkSelfPermission(context.getApplicationContext(),permission) == PackageManager.PERMISSION_DENIED){
            return false;
        }
        // Once checkSelfPermission passes, a permission with no app op, or a missing
        // AppOpsManager, counts as granted.
        String op = AppOpsManager.permissionToOp(permission);
        if (TextUtils.isEmpty(op)) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return true;
        }
        int selfMode = appOpsManager.checkOpNoThrow(op, Process.myUid(), context.getApplicationContext().getPackageName());
        // True only for MODE_ALLOWED or MODE_FOREGROUND; MODE_IGNORED, for example, gives false.
        return !(selfMode != AppOpsManager.MODE_ALLOWED && selfMode != AppOpsManager.MODE_FOREGROUND);
    }

    /**
     * Each checkOverlayPermission call that has a callback invokes exactly one of these methods,
     * and onResult is only ever passed true here.
     */
    public interface PermissionCallback {

        /**
         * 权限申请处理前的提示dialog，需要业务方来设置提示文案
         * @param goSettings true, 标识需要去设置页面了，
         */
        void onResult(boolean goSettings);

        void onGranted();
    }

    /**
     * addWindow
     * add a float view on the activity
     *
     */
    public void addWindow(Context context, String tag, View float_layout, int  viewWidth, int  viewHeight){
        // Removing the old window first keeps a reused tag from leaving a view on screen that the
        // map no longer references.
        FloatWindow oldWindow = windows.remove(tag);
        if (oldWindow != null) {
            oldWindow.remove();
        }
        // setContent must come before show, because show uses viewWidth to place the window.
        FloatWindow floatWindow = FloatWindow.create(context)
                .setContent(float_layout, viewWidth, viewHeight)
                .show();
        windows.put(tag, floatWindow);
    }

}
