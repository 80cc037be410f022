package com.lansaren.dimensionplus.mine.commonSetting;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings: a switch the user turns on in the common settings is still on after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class SettingsJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aSwitchTurnedOnStaysOnAfterARestart() throws Exception {
        app = StartedApp.start();
        CompoundButton autoDelete = openSettings().findViewById(R.id.switch_auto_delete_capture_data);
        assertFalse("off at first", autoDelete.isChecked());
        tap(autoDelete);
        assertTrue(autoDelete.isChecked());

        app.relaunch();
        assertTrue("still on after a restart",
                ((CompoundButton) openSettings().findViewById(R.id.switch_auto_delete_capture_data)).isChecked());
    }

    private Activity openSettings() throws Exception {
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        click(centre.getWindow().getDecorView(), centre.getString(R.string.rs_text_common_setting));
        return app.open(CommonSettingActivity.class);
    }
}
