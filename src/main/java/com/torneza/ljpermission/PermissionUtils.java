package com.torneza.ljpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * Entry of the permission helpers: start a request, check a permission, tell a permanent denial,
 * open the app's settings page.
 */
public class PermissionUtils {

    /**
     * Result of a request: the granted and the denied permissions.
     */
    public interface PermissionCallback {
        void onPermissionResult(List<String> grantedList, List<String> deniedList);
    }

    public static PermissionRequest with(Activity activity) {
        return PermissionRequest.with(activity);
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Denied and the system will no longer show the request ("don't ask again").
     */
    public static boolean isDeniedForever(Activity activity, String permission) {
        if (activity == null || permission == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Opens this app's details page in the system settings.
     */
    public static void openSettings(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
        }
    }
}
