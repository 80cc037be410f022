/*
 * with wraps an activity, permission and permissions append names in call order, and callback
 * stores the receiver. begin takes a snapshot of the names and the callback and wraps the callback
 * in an LjPermissionUtil.PermissionCallBack. It then commits a new fragment carrying these
 * options, and that fragment does the asking.
 */
package com.torneza.ljpermission;

import android.app.Activity;
import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder of one runtime permission request: names the permissions and the callback, then
 * begin() adds a headless LjPermissionFragment to the activity, which asks and reports back.
 */
public class PermissionRequest {

    private final Activity activity;
    /**
     * Names in call order; duplicates are kept and passed on as they are.
     */
    private final List<String> permissions = new ArrayList<>();
    private PermissionUtils.PermissionCallback callback;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String... permissions) {
        if (permissions != null) {
            // A null array adds nothing, but null entries inside the array are added.
            this.permissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    /**
     * Same as permission, for callers that already hold an array.
     */
    public PermissionRequest permissions(String[] permissions) {
        return permission(permissions);
    }

    public PermissionRequest callback(PermissionUtils.PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void begin() {
        // With no activity, or a finishing one, nothing is asked and the callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // Copied to an array here, so names added after begin do not reach this request.
        options.permissions = permissions.toArray(new String[0]);
        // Captured now, so a later callback(...) call does not change where this request reports.
        final PermissionUtils.PermissionCallback resultCallback = callback;
        options.callback = new LjPermissionUtil.PermissionCallBack() {
            @Override
            public void onResult(List<String> grantedPermissions, List<String> deniedPermissions) {
                // Without a callback the result is dropped.
                if (resultCallback != null) {
                    resultCallback.onPermissionResult(grantedPermissions, deniedPermissions);
                }
            }
        };
        LjPermissionFragment fragment = new LjPermissionFragment();
        fragment.options = options;
        FragmentManager fragmentManager = activity.getFragmentManager();
        // commitAllowingStateLoss lets begin run even after the activity saved its state, instead
        // of throwing. Every begin adds another fragment under the same tag.
        fragmentManager.beginTransaction().add(fragment, LjPermissionFragment.logTag).commitAllowingStateLoss();
    }
}
