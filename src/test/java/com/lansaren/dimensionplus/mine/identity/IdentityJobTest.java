package com.lansaren.dimensionplus.mine.identity;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/** Identities: the user centre's identity picker lists the identities the server holds for the user; the one picked holds after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class IdentityJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void thePickedTeamIdentityHoldsAfterARestart() throws Exception {
        app = StartedApp.start(backend -> backend.addTeamIdentity(StartedApp.PHONE, "team_survey", "测绘一队"));
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(centre.findViewById(R.id.cl_identify));
        View choose = dialog();
        assertTrue("the team identity is listed: " + texts(choose), waitUntil(() -> texts(choose).contains("测绘一队")));
        tap(item(choose, "测绘一队"));
        tap(choose.findViewById(R.id.btn_right));

        app.relaunch();
        tap(app.main.findViewById(R.id.ivIcon));
        Activity again = app.open(UserCenterActivity.class);
        assertEquals("测绘一队", ((TextView) again.findViewById(R.id.tv_identify)).getText().toString());
    }
}
