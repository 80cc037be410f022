/*
 * Shows a full-screen KeLogMappingView through the WindowManager and tracks whether it is open.
 * createLogView checks overlay permission first; without it, it shows a toast, reports the tools
 * closed and opens the permission request. With permission it picks a window type by SDK level,
 * reports open and adds the view. removeMapping detaches the view if attached, reports closed and
 * drops the shared instance.
 */
package com.cydetec.ljlog.logmapping;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.cydetec.ljlog.util.KelogOverlayUtil;

public class KeLogVisualWindow {

    private WindowManager mWindowManager;
    private Context mContext;
    private KeLogMappingView keLogMappingView; //浮窗的点击打点
    private WindowManager.LayoutParams mWMParams; //浮窗的LayoutParams
    private String TAG = KeLogVisualWindow.class.getSimpleName();
    private static KeLogVisualWindow mInstance;
    private boolean mOpenKeLogWindow;

    private KeLogToolsSwitchListener keLogToolsSwitchListener;

    private KeLogVisualWindow() {
    }

    /**
     * Caches the first manager obtained; later contexts reuse it.
     */
    private WindowManager getWindowManager(Context context) {

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public static KeLogVisualWindow getInstance() {
        if (mInstance == null) {
            synchronized (KeLogVisualWindow.class) {
                if (mInstance == null) {
                    mInstance = new KeLogVisualWindow();
                }
            }
        }
        return mInstance;
    }

    public void createLogView(final Context context) {
        //防重复添加视图
        if (keLogMappingView != null) return;

        // The denied path leaves keLogMappingView null, so a later call retries after permission
        // is granted.
        if (!KelogOverlayUtil.checkOverlayPermission(context)) {
            Toast.makeText(context, "请先授予悬浮窗权限", Toast.LENGTH_SHORT).show();
            if (keLogToolsSwitchListener != null){
                keLogToolsSwitchListener.onLogToolsStateChanged(false);
            }
            KelogOverlayUtil.goToRequestOverlayPermission(context);
            return;
        }

        mContext = context;
        mWMParams = new WindowManager.LayoutParams();
        keLogMappingView = new KeLogMappingView(mContext);

        //设置type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and up use TYPE_APPLICATION_OVERLAY, API 24–25 TYPE_PHONE; older levels use
            // TYPE_PHONE when SYSTEM_ALERT_WINDOW is granted, else TYPE_SYSTEM_ALERT.
            mWMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            String packageName = context.getPackageName();
            boolean permission = (PackageManager.PERMISSION_GRANTED ==
                    context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName));
            if (permission) {
                mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                mWMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        if (keLogToolsSwitchListener != null){
            keLogToolsSwitchListener.onLogToolsStateChanged(true);
        }
        mWindowManager = getWindowManager(mContext);
        //浮动窗口的位置和大小
        mWMParams.x = 0;
        mWMParams.y = 0;
        mWMParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWMParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        keLogMappingView.setParams(mWMParams, 0);
        mWindowManager.addView(keLogMappingView, mWMParams);
        // Set only after addView returns, so a throwing add leaves isOpen false.
        mOpenKeLogWindow = true;
    }

    public boolean isOpen() {
        return mOpenKeLogWindow;
    }

    public void removeMapping() {
        if (keLogMappingView==null) return;
        boolean isAttachedToWindow=true;
       // Up to KITKAT the view is assumed attached, since isAttachedToWindow is only queried above
       // that level.
       if (Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
           isAttachedToWindow = keLogMappingView.isAttachedToWindow();
       }
       if (isAttachedToWindow){
           if (mWindowManager != null) {
               mWindowManager.removeViewImmediate(keLogMappingView);
           }
       }
        if (keLogToolsSwitchListener != null){
            keLogToolsSwitchListener.onLogToolsStateChanged(false);
        }

        mOpenKeLogWindow = false;
        // This object keeps keLogMappingView non-null, so dropping the instance is what lets a
        // later createLogView add a view again; the listener does not carry over to the new
        // instance.
        mInstance = null;
    }

    public void setOnKelogChangedListener(KeLogToolsSwitchListener keLogToolsSwitchListener) {
        this.keLogToolsSwitchListener = keLogToolsSwitchListener;
    }

    /**
     * Receives false when permission is missing or the overlay is removed, true just before the
     * view is added.
     */
    public interface KeLogToolsSwitchListener {
        void onLogToolsStateChanged(boolean open);
    }
}
