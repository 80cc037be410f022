/*
 * Checks the login screen's input rules and its one-tap path. The first test accepts the consent
 * dialog, then types numbers and codes of different lengths and reads which buttons are enabled.
 * It also checks that a badly formed number is refused with a toast before the backend is asked.
 * The second gives the phone a SIM number and marks that user for onboarding, then expects the
 * login to complete on its own and the device guide to show its brief banner.
 */
package com.lansaren.dimensionplus.mine.login;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideActivity;
import com.lansaren.dimensionplus.user.UserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The login screen's checks of what the user types before the backend is asked: the phone number and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginInputRulesTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void onlyAnElevenDigitNumberStartingWithOneAndASixDigitCodeGoOn() throws Exception {
        app = StartedApp.firstLaunch();
        // Login opens only after the consent box is ticked and agreed to.
        View consent = dialog();
        tap(consent.findViewById(R.id.cb_check));
        tap(consent.findViewById(R.id.agreeTv));
        Activity login = app.open(LoginActivity.class);
        TextView phone = login.findViewById(R.id.editTextPhone);
        View getSms = login.findViewById(R.id.tv_get_sms);

        phone.setText("1380000000");
        // Ten digits keep the code button disabled.
        assertFalse("ten digits cannot ask for a code", getSms.isEnabled());
        phone.setText("23800000001");
        // Eleven digits enable the button, even though this number starts with 2; the leading
        // digit is checked only on tap, which shows the 格式有误 toast.
        assertTrue(getSms.isEnabled());
        tap(getSms);
        assertTrue(StartedApp.toast(), StartedApp.toast().contains("格式有误"));
        // The pause gives any request time to reach the backend, so the null below means that no
        // code was requested.
        Thread.sleep(1000);
        assertNull("a number not starting with 1 is refused before the backend", app.backend.sentSmsCode("23800000001"));

        TextView code = login.findViewById(R.id.editTextSms);
        // Five digits keep the next button disabled, and six enable it.
        code.setText("12345");
        assertFalse(login.findViewById(R.id.tv_next).isEnabled());
        code.setText("123456");
        assertTrue(login.findViewById(R.id.tv_next).isEnabled());
    }

    @Test
    public void oneTapLogsInThePhonesOwnNumberAndTheGuideBriefsTheNewUser() throws Exception {
        // The phone's SIM gives its number (what the carrier's one-tap check reads).
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        // The SIM number is what the one-tap check reads; both phone permissions are granted first
        // so it can be read.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("13800000009");
        app = StartedApp.firstLaunch();
        // The backend marks this user as new, so the guide should show the brief banner.
        app.backend.showOnboarding("13800000009");
        View consent = dialog();
        tap(consent.findViewById(R.id.cb_check));
        tap(consent.findViewById(R.id.agreeTv));
        // Nothing is typed or tapped here: one-tap login completes by itself and the device guide
        // opens.
        app.open(LoginActivity.class);
        DeviceGuideActivity guide = app.open(DeviceGuideActivity.class);
        // The logged-in user is the SIM's own number.
        assertEquals("13800000009", UserCenter.getInstance().getUserModel().phone);
        assertTrue("the brief guide shows", StartedApp.waitUntil(() -> guide.findViewById(R.id.banner_brief_guide_phone) != null
                && guide.findViewById(R.id.banner_brief_guide_phone).isShown()));
    }
}
