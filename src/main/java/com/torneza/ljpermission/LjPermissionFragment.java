/*
 * Runs one Android runtime permission request from a headless fragment, then removes the fragment.
 * The options field must be set before the fragment is added, because onCreate starts the request
 * at once. Results go two ways: the options callback receives the granted and denied lists, and
 * each denied permission triggers its entry in LjPermissionUtil's shared static map.
 */
package com.torneza.ljpermission;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission Fragment to handle the permission result
 *
 *
 */
public class LjPermissionFragment extends Fragment {
    public static final String logTag = LjPermissionFragment.class.getSimpleName();
    /**
     * Lets onRequestPermissionsResult match a result to this fragment's own request.
     */
    public final int requestCode = 20000;
    public RequestOptions options;


    public final void handleDeniedPermissions(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty arrays or arrays of different lengths trigger no denied callbacks.
        if (permissions.length > 0 && grantResults.length == permissions.length) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    runDeniedCallback(permissions[i]);
                }
            }
        }
    }

    public final void runDeniedCallback(String permission) {
        if (LjPermissionUtil.deniedCallbacks.containsKey(permission) && LjPermissionUtil.deniedCallbacks.get(permission) != null) {
            LjPermissionUtil.deniedCallbacks.get(permission).onDenied();
        }
    }

    public final void startRequest() {
        // A system request is made only on API 23 or later, for an app targeting 23 or later, with
        // a non-empty permission list. Otherwise the callback receives the full list as granted
        // and a null denied list, and the fragment removes itself.
        if (Build.VERSION.SDK_INT >= 23 && getActivity() != null && getActivity().getApplication().getApplicationContext().getApplicationInfo().targetSdkVersion >= 23 &&
                options != null && options.permissions != null && options.permissions.length > 0) {
            requestPermissions(options.permissions, requestCode);
        } else {
            if (options != null && options.callback != null) {
                options.callback.onResult(Arrays.asList(options.permissions), null);
            }
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept with its options across a configuration change, so the answer still reaches the
        // callback; a retained instance is not created again, so the request is not repeated.
        setRetainInstance(true);
        startRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            // If the arrays are missing or differ in length, both lists stay empty but the
            // callback still runs.
            if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length == permissions.length) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedList.add(permissions[i]);
                    } else {
                        deniedList.add(permissions[i]);
                    }
                }
            }
            if (options != null && options.callback != null) {
                options.callback.onResult(grantedList, deniedList);
            }
            handleDeniedPermissions(permissions, grantResults);
        }
        // Removal happens for every result, even one with another request code, and
        // commitAllowingStateLoss lets it go through after the activity has saved its state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
