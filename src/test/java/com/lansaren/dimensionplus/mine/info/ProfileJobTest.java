/*
 * Drives the profile pages reached from the home icon through the user centre to the detail page.
 * The results are checked on the test backend as well as in the app's state. The name tests edit
 * the name field and check the finish button, the server's record, and the name shown after a
 * relaunch. The avatar test operates the image selector by hand, because Robolectric only records
 * the activities an activity starts: it builds the selector from the recorded intent, feeds it a
 * gallery result, and passes its result back to the detail page. The balance test grants one
 * permission and waits for the balance card.
 */
package com.lansaren.dimensionplus.mine.info;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.lansaren.dimensionplus.user.UserCenter;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profile: the user renames themself (the server keeps the name, shown after a restart) and picks a new avatar (uploaded, kept by the server). */
@RunWith(RobolectricTestRunner.class)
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
        // The edit screen finishes only after the server accepts the name, so the backend check
        // below follows this wait.
        assertTrue("the edit screen closes once the server took the name", waitUntil(edit::isFinishing));
        assertEquals("测绘员小李", app.backend.displayName(StartedApp.PHONE));

        // After the restart the user centre is rebuilt, so the name it shows must come from the
        // saved or served profile.
        app.relaunch();
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        assertEquals("测绘员小李", ((TextView) centre.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aClearedNameCannotBeSaved() throws Exception {
        app = StartedApp.start();
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.iv_photo));
        tap(app.open(DetailInfoActivity.class).findViewById(R.id.tv_user_name));
        Activity edit = app.open(NameOrDescEditActivity.class);
        ((TextView) edit.findViewById(R.id.etName)).setText("");
        // No tap is needed: an empty name is refused by the disabled finish button alone.
        assertFalse("the finish button is off for an empty name", edit.findViewById(R.id.tvFinish).isEnabled());
    }

    @Test
    public void thePickedAvatarIsUploadedAndKeptForTheUser() throws Exception {
        app = StartedApp.start();
        // The user has allowed the app the photos (on Android 14+ both grants are asked for).
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.iv_photo));
        Activity detail = app.open(DetailInfoActivity.class);
        // The edit icon appears only once the server's answer allows avatar changes, so the test
        // waits for it before tapping the avatar.
        assertTrue("the server lets the user change the avatar",
                waitUntil(() -> detail.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE));
        tap(detail.findViewById(R.id.iv_avatar));
        tap(dialog().findViewById(R.id.cl_image_select));
        // Robolectric records the intent instead of launching the picker; the same intent is
        // needed later to route the picker's result back.
        Intent picker = shadowOf(detail).getNextStartedActivity();
        // setup() takes the selector through creation and resume, which is when it asks the
        // gallery for a photo.
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, picker).setup().get();
        Intent gallery = shadowOf(selector).getNextStartedActivity();
        assertEquals("the gallery opens", Intent.ACTION_PICK, gallery.getAction());
        // The user picks a photo of the gallery; the picker answers the profile page.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Registers the photo's bytes so that opening this content URI returns them; without this,
        // reading the picked photo would fail.
        shadowOf(app.app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("a photo".getBytes()));
        shadowOf(selector).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // The selector's result code and intent are forwarded as the answer to the picker request,
        // which is what starts the upload.
        shadowOf(detail).receiveResult(picker, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // The upload runs asynchronously, and the server's avatar URL stays empty until it has
        // been stored.
        assertTrue("the server keeps the uploaded avatar", waitUntil(() -> !app.backend.avatarUrl(StartedApp.PHONE).isEmpty()));
        // The app's user model must hold the same URL the server kept.
        assertEquals(app.backend.avatarUrl(StartedApp.PHONE), UserCenter.getInstance().getUserModel().getAvatarUrl());
    }

    @Test
    public void theUserCentreShowsTheResourceBalance() throws Exception {
        // This permission makes the user centre show the resource balance card.
        app = StartedApp.start(backend -> backend.grantPermission(StartedApp.PHONE, "root:lansaren_vr_root:ui:vr_app:mine:resources"));
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        assertTrue("the balance card shows the activations left (orders unpaid: none)", waitUntil(() ->
                centre.findViewById(R.id.account_balance_layout).isShown()
                        && "0".contentEquals(((TextView) centre.findViewById(R.id.account_balance_number)).getText())));
    }
}
