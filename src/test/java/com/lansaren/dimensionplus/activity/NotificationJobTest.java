package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Notification centre: the user reads the overview, marks all read, then deletes the notification; a tap on a row
 * opens its type's list or marks it read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class NotificationJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void readsAllThenDeletesTheNotification() throws Exception {
        app = StartedApp.start(backend -> {
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.addMessage(PHONE, "project_status", "Roof is ready", "processing finished");
        }, "Roof");
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);
        ViewGroup list = centre.findViewById(R.id.recyclerView);
        assertTrue("the overview shows it", waitUntil(() -> texts(list).toString().contains("Roof is ready")));

        StartedApp.tap(centre.findViewById(R.id.tv_all_read));
        assertTrue("all read", waitUntil(() -> app.backend.messages(PHONE).equals(Collections.singletonList("Roof is ready"))));

        View delete = list.getChildAt(0).findViewById(R.id.tv_delete);
        StartedApp.tap(delete);
        assertTrue("deleted", waitUntil(() -> app.backend.messages(PHONE).isEmpty()));
        assertTrue(waitUntil(() -> !texts(list).toString().contains("Roof is ready")));
    }

    @Test
    public void aProjectNotificationOpensItsProject() throws Exception {
        String[] roof = new String[1];
        app = StartedApp.start(backend -> {
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.setProcessed(roof[0] = backend.addProject(PHONE, "Roof"));
            backend.addProjectMessage(roof[0], "project", "Roof is ready", "processing finished");
        });
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);
        StartedApp.tap(StartedApp.item(centre.findViewById(R.id.recyclerView), "Roof is ready").findViewById(R.id.layout_item));
        Activity status = app.open(ProjectStatusNotificationActivity.class);
        StartedApp.tap(StartedApp.item(status.findViewById(R.id.recyclerView), "Roof is ready"));
        Activity web = app.open(WebViewActivity.class);
        assertTrue(String.valueOf(web.getIntent().getExtras()).contains(app.backend.vrUrlOf(roof[0])));
    }

    @Test
    public void aTapOnARowDoesWhatItsTypeAsks() throws Exception {
        app = StartedApp.start(backend -> {
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.addMessage(PHONE, "project", "Roof is processed", "its VR page is ready");
            backend.addMessage(PHONE, "default", "Welcome", "a note from the team");
        }, "Roof");
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);

        StartedApp.tap(item(centre.getWindow().getDecorView(), "Roof is processed").findViewById(R.id.layout_item));
        app.open(ProjectStatusNotificationActivity.class);

        StartedApp.tap(item(centre.getWindow().getDecorView(), "Welcome").findViewById(R.id.layout_item));
        assertTrue("the row is read", waitUntil(() -> app.backend.messages(PHONE).contains("Welcome")));
    }
}
