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
import com.lansaren.android.model.ProjectPermissionResult;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.pan.PhoneShootActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home's create-project page with the phone, the device in use when no other is connected: its create button
 * makes a new phone project and opens the phone's shoot page on it.
 */
@RunWith(RobolectricTestRunner.class)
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
}
