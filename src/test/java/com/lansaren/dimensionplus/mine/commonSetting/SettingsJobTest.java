package com.lansaren.dimensionplus.mine.commonSetting;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import com.lansaren.dimensionplus.R;
import com.lansaren.android.utils.SPUtils;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.ReleaseDebugActivity;
import com.lansaren.dimensionplus.debug.activity.ShellActivity;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings: a switch the user turns on in the common settings is still on after a restart; the user centre's card opens
 * the H5 pages that the user's config names.
 */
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

    @Test
    public void eightTapsOnTheTitleOpenTheDebugPanelWhoseToolsRun() throws Exception {
        app = StartedApp.start();
        Activity settings = openSettings();
        View title = settings.findViewById(R.id.tv_title);
        for (int i = 0; i < 8; i++) {
            title.performClick();
        }
        ReleaseDebugActivity debug = app.open(ReleaseDebugActivity.class);

        // A flag's switch shows its stored value and writes the new one.
        CompoundButton tarDelete = debug.findViewById(R.id.tarDeleteSwitch).findViewById(R.id.switchBtn);
        assertTrue("tar_delete is on by default", tarDelete.isChecked());
        tap(tarDelete);
        assertFalse(SPUtils.getDebug("tar_delete", true));

        // The file tree is logged and the logs zipped; a dialog names the zip and offers to share it.
        click(debug.getWindow().getDecorView(), "打印文件树并分享");
        View shown = dialogWith(R.id.txt_msg);
        String message = ((TextView) shown.findViewById(R.id.txt_msg)).getText().toString();
        assertTrue(message, message.endsWith("logexport/log.zip") && waitUntil(
                () -> new File(message.substring(message.indexOf('/'))).isFile()));
        assertTrue(texts(shown).contains(debug.getString(R.string.rs_text_share)));

        // The shell runner runs a typed script: here, it makes a folder.
        click(debug.getWindow().getDecorView(), "Shell");
        ShellActivity shell = app.open(ShellActivity.class);
        File made = new File(debug.getFilesDir(), "made-by-shell");
        ((EditText) shell.findViewById(R.id.et_json)).setText("create " + made + " from file where typeTo dir");
        click(shell.getWindow().getDecorView(), "执行");
        assertTrue("the script ran", waitUntil(made::isDirectory));
    }

    @Test
    public void theUserCentreOpensTheHelpCentrePageOfTheUsersConfig() throws Exception {
        String help = "http://127.0.0.1:1/help";
        app = StartedApp.start(backend -> backend.setUserCentrePages(StartedApp.PHONE, "http://127.0.0.1:1/data",
                "http://127.0.0.1:1/shop", help));
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        View[] row = new View[1];
        assertTrue("the centre's card shows the help centre", waitUntil(() -> (row[0] = centre.findViewById(R.id.help_center)) != null
                && row[0].isShown()));
        tap(row[0]);
        Activity page = app.open(WebViewActivity.class);
        assertTrue(String.valueOf(page.getIntent().getExtras()), String.valueOf(page.getIntent().getExtras()).contains(help));
    }

    private Activity openSettings() throws Exception {
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        click(centre.getWindow().getDecorView(), centre.getString(R.string.rs_text_common_setting));
        return app.open(CommonSettingActivity.class);
    }
}
