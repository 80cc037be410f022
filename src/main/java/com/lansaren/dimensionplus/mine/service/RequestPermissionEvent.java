/*
 * Handles the SDK's permission-request events by showing a bottom dialog that explains which
 * permissions a scene needs. onEvent skips the dialog when the hosting activity is finishing.
 * Otherwise showPermissionDialog reports the user's choice through the EventCallback: success on
 * confirm, intercept on cancel. onDenyEvent shows a dialog saying the permissions are forbidden,
 * offers to open system settings and returns true. Both dialogs build their permission text with
 * joinPermissionLabels, which turns permission names into display labels through permissionLabels.
 */
package com.lansaren.dimensionplus.mine.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RequestPermissionEvent implements UnicornEventBase<RequestPermissionEventEntry> {

    /**
     * Maps Android permission names to the labels users see. Several permissions share a label
     * (both storage permissions, all three media permissions), so joinPermissionLabels can merge
     * them into one.
     */
    public Map<String, String> permissionLabels = new HashMap<>();
    /**
     * Keyed by the scene type from the event entry. A scene type outside 0 to 10 gives null from
     * get, and string concatenation prints that as "null" in the dialog text.
     */
    public Map<Integer, String> sceneLabels = new HashMap<>();
    public boolean enabled = true;


    public RequestPermissionEvent() {
        permissionLabels.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        permissionLabels.put(Manifest.permission.CAMERA, "相机");
        permissionLabels.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        permissionLabels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        permissionLabels.put(Manifest.permission.READ_MEDIA_AUDIO, "多媒体文件");
        permissionLabels.put(Manifest.permission.READ_MEDIA_IMAGES, "多媒体文件");
        permissionLabels.put(Manifest.permission.READ_MEDIA_VIDEO, "多媒体文件");

        sceneLabels.put(0, "从本地选择媒体文件(视频和图片)");
        sceneLabels.put(1, "拍摄视频场景");
        sceneLabels.put(2, "保存图片到本地");
        sceneLabels.put(3, "保存视频到本地");
        sceneLabels.put(4, "选择本地视频");
        sceneLabels.put(5, "选择本地文件");
        sceneLabels.put(6, "选择本地图片");
        sceneLabels.put(7, "拍照");
        sceneLabels.put(8, "语音");
        sceneLabels.put(9, "视频客服");
        sceneLabels.put(10, "通知栏权限");
    }

    @Override
    public void onEvent(RequestPermissionEventEntry eventEntry, Context context, EventCallback<RequestPermissionEventEntry> eventCallback) {
        // 页面已在关闭时不再弹框
        boolean shouldBreak = false;

        // The context may be the activity itself or a wrapper around one. Only a direct activity,
        // or a wrapper whose immediate base context is an activity, is checked; any other context
        // falls through and the dialog is shown.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                shouldBreak = true;
            }
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if (contextWrapper.getBaseContext() instanceof Activity) {
                Activity activity = (Activity) contextWrapper.getBaseContext();
                if (activity.isFinishing()) {
                    shouldBreak = true;
                }
            }
        }

        // Returns before showing a dialog over a finishing activity; in that case neither callback
        // method is invoked.
        if (shouldBreak) return;

        showPermissionDialog(eventEntry, context, eventCallback, eventEntry.getScenesType());
    }

    @Override
    public boolean onDenyEvent(Context context, RequestPermissionEventEntry eventEntry) {
        String permission = joinPermissionLabels(eventEntry.getPermissionList());
        RsUiCommonBottomDialog dialog = new RsUiCommonBottomDialog(context);
        dialog.setTitle("权限申请");
        dialog.setDarkStyle(false);
        // An empty label string (null or empty list, or no known permissions) is replaced by a
        // generic word so the sentence still reads.
        dialog.setDesc((TextUtils.isEmpty(permission) ? "相关" : permission) + "权限被禁止，请前往设置页打开！");
        dialog.setConfirmButton("确定", it -> {
            // 跳转到系统设置页
            Intent intent = new Intent("android.settings.SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            dialog.dismiss();
            return null;
        });
        dialog.setCancelButton("取消", it -> {
            dialog.dismiss();
            return null;
        });
        dialog.show3();
        return true;
    }

    public final void showPermissionDialog(RequestPermissionEventEntry permissionEventEntry, Context context, EventCallback<RequestPermissionEventEntry> eventCallback, int scenesType) {
        String permission = joinPermissionLabels(permissionEventEntry.getPermissionList());
        RsUiCommonBottomDialog dialog = new RsUiCommonBottomDialog(context);
        dialog.setTitle("权限申请");
        // The scene label is looked up with the scenesType passed in, which onEvent takes from the
        // same entry.
        dialog.setDesc("为保证" + sceneLabels.get(scenesType) + "功能的正常使用，需要使用："
                + ((TextUtils.isEmpty(permission) ? "相关" : permission))
                + "权限，拒绝或取消不影响使用其他功能");
        dialog.setConfirmButton("确定", it -> {
            dialog.dismiss();
            // Dismisses first, then hands back the original entry as accepted.
            eventCallback.onProcessEventSuccess(permissionEventEntry);
            return null;
        });
        dialog.setDarkStyle(false);
        // Outside touches cannot close the dialog, so a stray tap does not dismiss it without
        // either result being reported.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelButton("取消", it -> {
            dialog.dismiss();
            // Cancelling reports the event as intercepted rather than completed.
            eventCallback.onInterceptEvent();
            return null;
        });
        dialog.show3();
    }

    public final String joinPermissionLabels(List<String> permissionList) {
        // A null or empty list gives an empty string, which both callers replace with a generic
        // word.
        if (permissionList == null || permissionList.size() == 0) return "";

        // A set drops duplicate labels: read and write external storage both map to one label, and
        // it appears once. Permissions with no label are skipped. HashSet order is unspecified, so
        // the labels may appear in any order.
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < permissionList.size(); i++) {
            if (!TextUtils.isEmpty(permissionLabels.get(permissionList.get(i)))) {
                set.add(permissionLabels.get(permissionList.get(i)));
            }
        }

        if (set.isEmpty()) return "";

        final StringBuilder permissons = new StringBuilder();
        for (String label : set) {
            permissons.append(label).append("、");
        }
        if (permissons.length() > 0) {
            // Removes the separator after the last label, for example "A、B、" becomes "A、B".
            permissons.deleteCharAt(permissons.length() - 1);
        }
        return permissons.toString();
    }
}
