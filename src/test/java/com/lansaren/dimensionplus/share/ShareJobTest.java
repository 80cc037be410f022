package com.lansaren.dimensionplus.share;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Share: the card's share button opens the share panel; sharing by link copies the project's VR address; the password
 * switch puts the link behind a password, which a refused edit leaves in place.
 */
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
        // The share panel shows once its details have come; a loading dialog stands before it meanwhile.
        click(dialogWith(R.id.rv_share), "链接分享");
        ClipboardManager clipboard = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String vrUrl = app.backend.vrUrlOf(roof[0]);
        assertTrue("the VR address is copied", waitUntil(() -> clipboard.hasPrimaryClip()
                && vrUrl.contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText())));
    }

    @Test
    public void thePasswordSwitchPutsTheLinkBehindAPassword() throws Exception {
        String[] roof = new String[1];
        app = StartedApp.start(backend -> backend.setActive(roof[0] = backend.addProject(PHONE, "Roof")));
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_share));
        View panel = dialogWith(R.id.card_password);
        assertTrue("the password card shows", waitUntil(() -> panel.findViewById(R.id.card_password).isShown()));
        StartedApp.tap(panel.findViewById(R.id.switch_password));
        EditText password = panel.findViewById(R.id.et_password);
        assertTrue("the link asks for the password shown", waitUntil(() -> app.backend.sharePassword(roof[0]) != null
                && app.backend.sharePassword(roof[0]).contentEquals(password.getText()) && password.isShown()));
        // An edit that the server refuses (6 characters, not all letters or digits), committed by the next tap,
        // puts back the password that the link still asks for.
        String asked = app.backend.sharePassword(roof[0]);
        password.requestFocus();
        password.setText("12 45!");
        StartedApp.tap(panel.findViewById(R.id.switch_password));
        assertTrue("the refused edit puts back the link's password: " + password.getText(), waitUntil(() ->
                asked.contentEquals(password.getText()) && asked.equals(app.backend.sharePassword(roof[0]))));
    }

    @Test
    public void switchingHostingOffRecallsTheVr() throws Exception {
        String[] roof = new String[1];
        app = StartedApp.start(backend -> backend.setActive(roof[0] = backend.addProject(PHONE, "Roof")));
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_more_info));
        StartedApp.tap(item(dialog(), "VR 托管").findViewById(R.id.switch_active_space));
        assertTrue("the VR is no longer hosted", waitUntil(() -> !app.backend.isActive(roof[0])));
    }
}
