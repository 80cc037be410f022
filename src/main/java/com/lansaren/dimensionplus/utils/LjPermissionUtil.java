package com.lansaren.dimensionplus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Entry of the headless-fragment permission request: {@code with(activity)} gives the
 * {@link RequestOptions} to fill and run; {@link LjPermissionFragment} asks the user.
 */
public class LjPermissionUtil {

    public interface PermissionCallBack {
        void onResult(List<String> grantedPermissions, List<String> deniedPermissions);
    }

    public static RequestOptions with(Activity activity) {
        return new RequestOptions(activity);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
