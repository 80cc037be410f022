package com.lansaren.dimensionplus.mine;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.SplashActivity;
import com.lansaren.dimensionplus.mine.login.LoginActivity;
import com.lansaren.dimensionplus.user.UserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The session ends on the login screen: when the user signs out, and when the server no longer takes the login. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void signingOutInTheUserCentreLandsOnLoginAndTheNextLaunchStaysThere() throws Exception {
        app = StartedApp.start();
        tap(app.main.findViewById(R.id.ivIcon));
        tap(app.open(UserCenterActivity.class).findViewById(R.id.tv_sign_out));
        tap(dialog().findViewById(R.id.btn_right));
        assertFalse(UserCenter.getInstance().isLogin());
        // LoginActivity.startLogin restarts at the splash, whose route check sends a signed-out user to login.
        app.open(SplashActivity.class);
        app.open(LoginActivity.class);

        UserCenter.destroy();
        Intent launch = app.app.getPackageManager().getLaunchIntentForPackage(app.app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        app.open(LoginActivity.class);
    }

    @Test
    public void anExpiredLoginLandsOnLoginAtTheNextCall() throws Exception {
        app = StartedApp.start();
        app.backend.expireSessions(StartedApp.PHONE);
        tap(app.main.findViewById(R.id.ivIcon));
        Intent next = app.nextStarted();
        if (UserCenterActivity.class.getName().equals(next.getComponent().getClassName())) {
            // The user centre opens unless a call of the home screen met the expiry first; its own calls meet it.
            Robolectric.buildActivity(UserCenterActivity.class, next).setup();
            next = app.nextStarted();
        }
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertFalse(UserCenter.getInstance().isLogin());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.open(LoginActivity.class);
    }
}
