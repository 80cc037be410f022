/*
 * Runs one runtime permission request from a fragment. The options may arrive before the fragment
 * is added, and then onCreate starts the request, or after it, and then setRequestOptions starts
 * it. The result splits the asked permissions into granted and denied lists.
 */
package com.lansaren.dimensionplus.utils;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that RequestOptions adds to ask for its permissions; it reports the granted and
 * denied lists to the options' callback and removes itself.
 */
public class LjPermissionFragment extends Fragment {
    public static final String TAG = LjPermissionFragment.class.getSimpleName();
    private static final int REQUEST_CODE = 20000;
    private RequestOptions options;

    public void setRequestOptions(RequestOptions options) {
        this.options = options;
        if (isAdded()) {
            startRequest();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startRequest();
    }

    private void startRequest() {
        // With no permissions to ask, requestPermissions is not called, so
        // onRequestPermissionsResult, which removes the fragment, does not run.
        if (options != null && options.permissions != null && options.permissions.length > 0) {
            requestPermissions(options.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            List<String> grantedList = new ArrayList<>();
            List<String> deniedList = new ArrayList<>();
            // Walking only as far as the shorter array stays inside both. An empty result, as when
            // the request is interrupted, gives two empty lists.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(permissions[i]);
                } else {
                    deniedList.add(permissions[i]);
                }
            }
            if (options != null && options.callBack != null) {
                options.callBack.onResult(grantedList, deniedList);
            }
        }
        // The fragment removes itself whatever the request code. State loss is allowed because the
        // result can arrive after the activity saved its state.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
