package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ellario.android.viewmodel.ProjectPermissionVModel;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectPermissionResult;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.pan.PhoneShootActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home's create-project page with the phone, the device in use when no other is connected: its create button
 * makes a new phone project and opens the phone's shoot page on it.
 */
@RunWith(RobolectricTestRunner.class)
// The mistakes first: ProjectPermissionVModel keeps a device's grant while later checks are refused, for the JVM.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectCreatePhoneJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void thePhoneInUseGetsANewProjectOnItsShootPage() throws Exception {
        app = StartedApp.start(backend -> backend.enableCapture(StartedApp.PHONE, "phone"));
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        assertTrue("the account's devices are known", waitUntil(() -> ProjectPermissionVModel.INSTANCE.getPermissions().getValue() != null
                && ProjectPermissionVModel.INSTANCE.getPermissions().getValue().getState() == ProjectPermissionResult.State.SUCCESS));
        // The phone is the device in use until another is connected.
        String phone = app.app.getString(R.string.phone);
        assertTrue("the page shows the phone", waitUntil(() ->
                phone.contentEquals(((TextView) app.main.findViewById(R.id.tv_device)).getText())));
        tap(app.main.findViewById(R.id.tv_create_project));
        Intent shoot = app.nextStarted();
        assertEquals(PhoneShootActivity.class.getName(), shoot.getComponent().getClassName());
        ProjectModel opened = (ProjectModel) shoot.getSerializableExtra("projectModel");
        assertEquals(1, opened.getDevice_type());
        assertTrue(opened.getProjectId(), opened.getProjectId().startsWith("RSCapture-"));
    }

    @Test
    public void aMistakeThePageChecksShowsItsMessage() throws Exception {
        // An account that may shoot with no device.
        app = StartedApp.start();
        waitForPermitted(false);
        tap(app.main.findViewById(R.id.tv_create_project));
        String noDevicePermitted = app.app.getString(R.string.rs_text_create_project_no_device_permitted);
        assertTrue(StartedApp.toast(), waitUntil(() -> noDevicePermitted.equals(StartedApp.toast())));
        app.stop();
        // One that may shoot with the Galois camera, which is not connected (the phone is in use).
        app = StartedApp.start(backend -> backend.enableCapture(StartedApp.PHONE, "galois"));
        waitForPermitted(true);
        tap(app.main.findViewById(R.id.tv_create_project));
        String noDeviceConnected = app.app.getString(R.string.rs_text_create_project_no_device_connected);
        assertTrue(StartedApp.toast(), waitUntil(() -> noDeviceConnected.equals(StartedApp.toast())));
    }

    /** Waits until the account's devices are known, the Galois camera permitted or not. */
    private void waitForPermitted(boolean galois) throws InterruptedException {
        assertTrue("the account's devices are known", waitUntil(() -> {
            ProjectPermissionResult result = ProjectPermissionVModel.INSTANCE.getPermissions().getValue();
            return result != null && result.getState() == ProjectPermissionResult.State.SUCCESS && result.getResult().stream()
                    .anyMatch(it -> it.getDeviceType() == DeviceType.GALOIS && it.getEnabled() == galois);
        }));
    }
}
