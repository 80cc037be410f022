/*
 * Drives the account management page, reached from the home icon through the user centre, the
 * detail page and its account row. Both tests grant the account permission while seeding the
 * backend. The change-number and cancel-account buttons each open LoginActivity for their flow,
 * where the SMS code is read from the test backend and typed in. Afterwards the tests check the
 * server's accounts, that the user is signed out locally, and which screen the app opens next.
 */
package com.lansaren.dimensionplus.mine.login;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.SplashActivity;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.lansaren.dimensionplus.mine.info.AccountManageActivity;
import com.lansaren.dimensionplus.mine.info.DetailInfoActivity;
import com.lansaren.dimensionplus.user.UserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account management: the user moves the account to a new phone number, or cancels it, confirmed by the code sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void changingThePhoneNumberMovesTheAccountAndAsksToLogInWithTheNewNumber() throws Exception {
        // A number different from StartedApp.PHONE, so the backend can tell whether the account
        // moved from the old number to the new one.
        String newPhone = "13800000015";
        // The server lets this user manage the account (the detail page's account row).
        app = StartedApp.start(backend -> backend.grantPermission(StartedApp.PHONE, "root:lansaren_vr_root:ui:vr_app:mine:user_center:account"));
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.iv_photo));
        Activity detail = app.open(DetailInfoActivity.class);
        // The account row is found by its text rather than by an id.
        click(detail.getWindow().getDecorView(), detail.getString(R.string.rs_account));
        tap(app.open(AccountManageActivity.class).findViewById(R.id.btn_change_phone));
        // The change-number flow runs inside LoginActivity, with the new number entered in
        // editPhoneNumber.
        Activity change = app.open(LoginActivity.class);
        ((TextView) change.findViewById(R.id.editPhoneNumber)).setText(newPhone);
        tap(change.findViewById(R.id.btn_next));
        // The code is sent asynchronously, so the test waits until the backend has recorded one
        // for the new number.
        assertTrue("a code is sent to the new number", waitUntil(() -> app.backend.sentSmsCode(newPhone) != null));
        ((TextView) change.findViewById(R.id.vciv_code)).setText(app.backend.sentSmsCode(newPhone));
        tap(change.findViewById(R.id.btn_login));
        // The change takes effect only after this dialog is confirmed; the screen then finishes.
        tap(dialog().findViewById(R.id.btn_ok));
        assertTrue(waitUntil(change::isFinishing));

        // The account is now found under the new number and no longer under the old one.
        assertNotNull("the account now has the new number", app.backend.displayName(newPhone));
        assertNull(app.backend.displayName(StartedApp.PHONE));
        assertFalse(UserCenter.getInstance().isLogin());
        // The app reopens login for the new number (and the home behind it).
        Activity login = app.open(LoginActivity.class);
        // The new number reaches the login screen through the intent extra key_phone_number.
        assertEquals("login is opened for the new number", newPhone, login.getIntent().getStringExtra("key_phone_number"));
    }

    @Test
    public void cancellingTheAccountDeletesItOnTheServerAndSignsOut() throws Exception {
        // The account is bound to the account centre (new_bind_url), which offers the cancellation.
        app = StartedApp.start(backend -> {
            backend.grantPermission(StartedApp.PHONE, "root:lansaren_vr_root:ui:vr_app:mine:user_center:account");
            // Binding to the account centre is what makes the page offer cancellation.
            backend.bindAccountCentre(StartedApp.PHONE);
        });
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.iv_photo));
        Activity detail = app.open(DetailInfoActivity.class);
        click(detail.getWindow().getDecorView(), detail.getString(R.string.rs_account));
        tap(app.open(AccountManageActivity.class).findViewById(R.id.btn_cancel_account));
        Activity cancel = app.open(LoginActivity.class);
        // The cancel flow uses btNext, an id different from the change flow's btn_next, and a
        // confirmation dialog comes before any code is sent.
        tap(cancel.findViewById(R.id.btNext));
        tap(dialog().findViewById(R.id.btn_right));
        assertTrue("a code is sent to the phone", waitUntil(() -> app.backend.sentSmsCode(StartedApp.PHONE) != null));
        ((TextView) cancel.findViewById(R.id.vciv_code)).setText(app.backend.sentSmsCode(StartedApp.PHONE));
        tap(cancel.findViewById(R.id.btn_login));
        assertTrue(waitUntil(cancel::isFinishing));

        // Once cancelled, the server has no account under the old number and the app is signed
        // out.
        assertNull("the server has deleted the account", app.backend.displayName(StartedApp.PHONE));
        assertFalse(UserCenter.getInstance().isLogin());
        // The app starts over from its launcher, which leads a signed-out user to login.
        assertNotNull(app.open(SplashActivity.class));
    }
}
