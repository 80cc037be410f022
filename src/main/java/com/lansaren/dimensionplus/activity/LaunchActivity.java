/*
 * Splash screen: loads the app icon with Glide, goes full screen with content drawn into the
 * display cutout on newer devices, then checks permissions. If permissions are already granted,
 * MainActivity opens after 100 ms; otherwise they are requested, and on grant MainActivity opens
 * after 800 ms. Either path finishes this activity. Each lifecycle callback is also passed to
 * DotActivityLifeCycleManager after the superclass call.
 */
package com.lansaren.dimensionplus.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.uitls.PermissionChecker;
import com.tendcloud.dot.DotActivityLifeCycleManager;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Created on the main thread with its looper, so the delayed navigation runs on the UI thread.
     */
    final Handler handler = new Handler();
    private ImageView iconImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(
                this,savedInstanceState);
        setContentView(R.layout.layout_launchactivity);

        iconImage = findViewById(R.id.icon_img);
        // 设置圆角
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon);
        requestOptions.circleCrop();
        // RoundedCorners takes its radius in pixels, so 25 px of rounding is used whatever the
        // screen density.
        requestOptions.transforms(new RoundedCorners(25));
        Glide.with(this).load(R.drawable.icon).apply(requestOptions).into(iconImage);

        // 适应刘海屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // The SDK check is needed because layoutInDisplayCutoutMode and SHORT_EDGES only exist
            // from API level P; below that, the window keeps its default layout.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // When permissions are missing, navigation waits for onRequestPermissionsResult.
        if (!PermissionChecker.hasPermissions(this)) {
            PermissionChecker.requestPermissions(this);
        } else {
            handler.postDelayed(this::navigateToMain, 100);
        }

    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so going back from MainActivity
        // does not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks permissions instead of reading grantResults; if any are still missing the user
        // stays on this screen with a toast, and no new request is made.
        if (PermissionChecker.hasPermissions(this)) {
            handler.postDelayed(this::navigateToMainAfterPermission, 800);
        } else {
            Toast.makeText(this, "权限不足", Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToMainAfterPermission() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with dispatchActivityCreated in onCreate, so the manager sees this activity's
        // full lifecycle.
        DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this);
    }

}
