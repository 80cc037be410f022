package com.lansaren.dimensionplus.mine.info;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
}
