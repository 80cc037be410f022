/*
 * Activity that reads a string array from its launch intent under KEY_INPUT_PERMISSIONS and closes
 * itself at once if that extra is absent. Otherwise it requests those permissions and stays open
 * until their result arrives, hands that result to StubApp.interface22 and then finishes.
 */
package com.sdk.base.module.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.matrix.trace.core.AppMethodBeat;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class PermissionActivity extends Activity {

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(130237);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String[] stringArrayExtra = intent.getStringArrayExtra("KEY_INPUT_PERMISSIONS");

        // A missing array is the only case that finishes in onCreate; the early return still calls
        // AppMethodBeat.o so the i/o pair stays matched.
        if (stringArrayExtra == null) {
            finish();
            AppMethodBeat.o(130237);
            return;
        }
        requestPermissions(stringArrayExtra, 0);
        AppMethodBeat.o(130237);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this, hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StubApp.interface22(requestCode, permissions, grantResults);
        AppMethodBeat.i(130238);
        finish();
        AppMethodBeat.o(130238);
    }
}
