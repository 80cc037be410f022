package com.lansaren.dimensionplus.mine.info;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Profile: the user renames themself from the user centre; the server keeps the name and the app shows it after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProfileJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aNewNameIsSavedAndShownInTheUserCentreAfterARestart() throws Exception {
        app = StartedApp.start();
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.iv_photo));
        tap(app.open(DetailInfoActivity.class).findViewById(R.id.tv_user_name));
        Activity edit = app.open(NameOrDescEditActivity.class);
        ((TextView) edit.findViewById(R.id.etName)).setText("测绘员小李");
        tap(edit.findViewById(R.id.tvFinish));
        assertTrue("the edit screen closes once the server took the name", waitUntil(edit::isFinishing));
        assertEquals("测绘员小李", app.backend.displayName(StartedApp.PHONE));

        app.relaunch();
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        assertEquals("测绘员小李", ((TextView) centre.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theAvatarIsPickedFromTheGallery() throws Exception {
        app = StartedApp.start();
        // The user has allowed the app the photos (on Android 14+ both grants are asked for).
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.iv_photo));
        Activity detail = app.open(DetailInfoActivity.class);
        assertTrue("the server lets the user change the avatar",
                waitUntil(() -> detail.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE));
        tap(detail.findViewById(R.id.iv_avatar));
        tap(dialog().findViewById(R.id.cl_image_select));
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the gallery opens", pick);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }
}
