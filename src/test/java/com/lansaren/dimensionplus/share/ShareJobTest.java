package com.lansaren.dimensionplus.share;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Share: the card's share button opens the share panel; sharing by link copies the project's VR address. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ShareJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void linkShareCopiesTheVrAddress() throws Exception {
        String[] roof = new String[1];
        app = StartedApp.start(backend -> backend.setActive(roof[0] = backend.addProject(PHONE, "Roof")));
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_share));
        click(dialog(), "链接分享");
        ClipboardManager clipboard = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String vrUrl = app.backend.vrUrlOf(roof[0]);
        assertTrue("the VR address is copied", waitUntil(() -> clipboard.hasPrimaryClip()
                && vrUrl.contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText())));
    }
}
