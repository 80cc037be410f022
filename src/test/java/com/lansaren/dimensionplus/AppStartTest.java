package com.lansaren.dimensionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lansaren.dimensionplus.StartedApp.shot;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.toast;
import static com.lansaren.dimensionplus.StartedApp.views;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.activity.DeviceGuideActivity;
import com.lansaren.dimensionplus.fragments.ProjectListAdapter;
import com.lansaren.dimensionplus.mine.login.LoginActivity;
import com.lansaren.dimensionplus.user.UserCenter;

import sdkserver.SdkStandIn;
import server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone does on first launch: the Application from the manifest, then the manifest's launcher
 * activity. It shows the privacy consent; accepting it reaches the login screen. There a new user types a phone number,
 * asks the backend stand-in for an SMS code, is refused with a wrong code and logs in with the right one; the device
 * guide follows, and closing it opens the home list with the user's projects. Each screen is saved as a PNG under
 * target/screens/ and named on the console. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchShowsConsentThenLoginThenTheHomeList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // The backend stand-in takes the app's hosts before the app's first call; it holds two projects of the user, who
        // may shoot with the Galois camera (the device guide offers it).
        BackendStandIn backend = BackendStandIn.start().install();
        String phone = "13800000001";
        backend.addProject(phone, "Lobby");
        backend.addProject(phone, "Roof");
        backend.addProject("13900000002", "Someone else's");
        backend.enableCapture(phone, "galois");
        // So do the SDKs' servers (start config, cloud config, dig, APM): the app starts its SDKs after the consent.
        SdkStandIn sdk = SdkStandIn.start().install();
        // A phone creates the manifest's content providers as the app starts (TheRouter starts from its own).
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(splash.getWindow().getDecorView(), "1-" + launcher.getSimpleName());

        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent is shown", consent);
        assertTrue(consent.isShowing());
        View consentView = consent.getWindow().getDecorView();
        shot(consentView, "2-consent");

        tap(consentView.findViewById(R.id.cb_check));
        tap(consentView.findViewById(R.id.agreeTv));
        Intent next = waitForStartedActivity(app);
        assertNotNull("accepting leads on to another screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(login.getWindow().getDecorView(), "3-" + LoginActivity.class.getSimpleName());

        // The phone number, then the button that asks for the code.
        ((TextView) login.findViewById(R.id.editTextPhone)).setText(phone);
        assertTrue(login.findViewById(R.id.tv_get_sms).isEnabled());
        tap(login.findViewById(R.id.tv_get_sms));
        assertTrue("the app asks the backend for an SMS code", waitUntil(() -> backend.sentSmsCode(phone) != null));
        String code = backend.sentSmsCode(phone);
        assertTrue("the app shows the code it was sent", waitUntil(() -> toast().contains(code)));
        shot(login.getWindow().getDecorView(), "4-sms-code-sent");

        // A wrong code is refused: the app stays on the login screen with no user.
        String wrong = (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
        ((TextView) login.findViewById(R.id.editTextSms)).setText(wrong);
        tap(login.findViewById(R.id.iv_privacy_check));
        assertTrue(login.findViewById(R.id.tv_next).isEnabled());
        ShadowToast.reset();
        tap(login.findViewById(R.id.tv_next));
        assertTrue(waitUntil(() -> !toast().isEmpty()));
        String refusal = toast();
        System.out.println("Toast shown: " + refusal);
        assertTrue(refusal, refusal.startsWith("登录失败"));
        assertTrue(UserCenter.getInstance().getUserModel() == null && !login.isFinishing());
        shot(login.getWindow().getDecorView(), "5-wrong-code-refused");

        // The right code logs in; the device guide follows and, once it has the user's identity, shows its close button
        // and the devices the user may shoot with.
        ((TextView) login.findViewById(R.id.editTextSms)).setText(code);
        tap(login.findViewById(R.id.tv_next));
        Intent guideIntent = waitForStartedActivity(app);
        assertEquals(phone, UserCenter.getInstance().getUserModel().phone);
        assertEquals(DeviceGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(DeviceGuideActivity.class, guideIntent).setup().get();
        assertTrue(waitUntil(() -> guide.findViewById(R.id.ivClose).getVisibility() == View.VISIBLE));
        assertTrue("the guide offers the Galois camera",
                waitUntil(() -> guide.findViewById(R.id.groupGalois) != null && guide.findViewById(R.id.groupGalois).isShown()));
        shot(guide.getWindow().getDecorView(), "6-" + DeviceGuideActivity.class.getSimpleName());

        // Closing the guide opens the home: MainActivity, whose project list holds the user's projects.
        tap(guide.findViewById(R.id.ivClose));
        Intent mainIntent = waitForStartedActivity(app);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        List<RecyclerView> lists = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            lists.clear();
            lists.addAll(views(main.getWindow().getDecorView(), RecyclerView.class));
            lists.removeIf(list -> !(list.getAdapter() instanceof ProjectListAdapter) || list.getAdapter().getItemCount() < 2);
            return !lists.isEmpty();
        }));
        shot(main.getWindow().getDecorView(), "7-" + MainActivity.class.getSimpleName());
        // The screen holds one card at a time: scroll through the list as a user does and read each card.
        RecyclerView list = lists.get(0);
        List<String> shown = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (TextView text : views(list, TextView.class)) {
                shown.add(text.getText().toString());
            }
        }
        assertTrue("the home list shows the user's projects, newest first: " + shown, shown.contains("Lobby")
                && shown.indexOf("Roof") >= 0 && shown.indexOf("Roof") < shown.indexOf("Lobby") && !shown.contains("Someone else's"));
        assertTrue("the SDKs fetched their start config", !sdk.startConfigTokens().isEmpty());
        sdk.stop();
        backend.stop();
    }

    /** The splash asks the backend for its banner first, on a worker thread: let the main looper run until it moves on. */
    private static Intent waitForStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
