/*
 * Gathers an activity, permissions and a callback through chaining setters, then
 * requestPermissions either reports the permissions at once or passes this object to an
 * LjPermissionFragment that finishes the request.
 */
package com.lansaren.dimensionplus.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class RequestOptions {

    public String[] permissions;
    public LjPermissionUtil.PermissionCallBack callBack;
    public Activity activity;

    public RequestOptions(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions() {
        // A finishing or destroyed activity returns without calling back, and this check runs
        // before argument validation.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }

        if (activity == null || callBack == null) {
            throw new IllegalArgumentException("参数无效");
        }

        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("参数无效");
        }

        int applicationSdkVersion = activity.getApplication().getApplicationContext().getApplicationInfo().targetSdkVersion;
        // Runtime permissions apply only when both the app's target SDK and the device are at M
        // (API 23) or above; otherwise every permission is reported with a null second argument.
        if (applicationSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = LjPermissionUtil.hasPermissions(activity.getApplication().getApplicationContext(), permissions);
            if (granted) {
                callBack.onResult(Arrays.asList(permissions), null);
            } else {
                // Hand the request over to a headless fragment that asks the user.
                FragmentManager fm = activity.getFragmentManager();
                LjPermissionFragment fragment = (LjPermissionFragment) fm.findFragmentByTag(LjPermissionFragment.TAG);
                // An existing fragment under the tag is reused, and it is added only when not
                // already attached, so repeated requests don't stack fragments.
                if (fragment == null || fragment.isDetached()) {
                    fragment = new LjPermissionFragment();
                }

                fragment.setRequestOptions(this);
                if (!fragment.isAdded()) {
                    fm.beginTransaction().add(fragment, LjPermissionFragment.TAG).commitAllowingStateLoss();
                }
            }
        } else {
            callBack.onResult(Arrays.asList(permissions), null);
        }
    }


    public RequestOptions setCallBack(LjPermissionUtil.PermissionCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public RequestOptions setPermissions(List<String> permissions) {
        // Throws on a null list; an empty list is stored but rejected later by requestPermissions.
        this.permissions = permissions.toArray(new String[permissions.size()]);
        return this;
    }
}
