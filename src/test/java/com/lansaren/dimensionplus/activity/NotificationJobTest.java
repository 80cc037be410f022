/*
 * Robolectric tests of the notification centre, run end to end. Each test seeds a backend through
 * StartedApp.start, taps the notification icon on the main screen, and follows each activity it
 * starts with app.open. It then checks what the lists show and what the backend holds for PHONE.
 * The app field is rebuilt by each test and stopped in tearDown.
 */
package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Notification centre: the user reads the overview, marks all read, then drags the notification's row open and deletes
 * it; a tap on a row opens its type's list (the comments' page showing its title) or marks it read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class NotificationJobTest {
    /**
     * Set by the first line of each test; stays null if StartedApp.start throws before returning.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        // Guards the case where start failed, so tearDown does not throw a second error over the
        // first.
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void readsAllThenDeletesTheNotification() throws Exception {
        app = StartedApp.start(backend -> {
            // Every test grants this same permission string to PHONE before it adds any message.
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.addMessage(PHONE, "project_status", "Roof is ready", "processing finished");
        }, "Roof");
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);
        ViewGroup list = centre.findViewById(R.id.recyclerView);
        // The overview list fills after the activity opens, so the text is polled with waitUntil
        // rather than read once.
        assertTrue("the overview shows it", waitUntil(() -> texts(list).toString().contains("Roof is ready")));

        StartedApp.tap(centre.findViewById(R.id.tv_all_read));
        // Compares against a one-element list, so a duplicate or a missing entry in the backend
        // also fails.
        assertTrue("all read", waitUntil(() -> app.backend.messages(PHONE).equals(Collections.singletonList("Roof is ready"))));

        // The row's delete button is reached only after the row is dragged open, as a user does.
        swipeLeft(list.getChildAt(0));
        StartedApp.tap(list.getChildAt(0).findViewById(R.id.tv_delete));
        // Both the backend and the shown list must drop the notification; each is polled on its
        // own.
        assertTrue("deleted", waitUntil(() -> app.backend.messages(PHONE).isEmpty()));
        assertTrue(waitUntil(() -> !texts(list).toString().contains("Roof is ready")));
    }

    @Test
    public void aProjectNotificationOpensItsProject() throws Exception {
        // A one-element array lets the setup lambda store the new project's id and the test read
        // it after start returns, since a lambda can capture only effectively final locals.
        String[] roof = new String[1];
        app = StartedApp.start(backend -> {
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.setProcessed(roof[0] = backend.addProject(PHONE, "Roof"));
            backend.addProjectMessage(roof[0], "project", "Roof is ready", "processing finished");
        });
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);
        // The tap goes to the row's layout_item child, not the row itself.
        StartedApp.tap(StartedApp.item(centre.findViewById(R.id.recyclerView), "Roof is ready").findViewById(R.id.layout_item));
        Activity status = app.open(ProjectStatusNotificationActivity.class);
        StartedApp.tap(StartedApp.item(status.findViewById(R.id.recyclerView), "Roof is ready"));
        Activity web = app.open(WebViewActivity.class);
        // Passes if the URL that vrUrlOf gives for the project appears anywhere in the string form
        // of the intent's extras.
        assertTrue(String.valueOf(web.getIntent().getExtras()).contains(app.backend.vrUrlOf(roof[0])));
    }

    @Test
    public void aFailedPullForOlderNotificationsKeepsTheShownOnes() throws Exception {
        app = StartedApp.start(backend -> {
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.addProjectMessage(backend.addProject(PHONE, "Roof"), "project", "Roof is ready", "processing finished");
        });
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);
        StartedApp.tap(item(centre.findViewById(R.id.recyclerView), "Roof is ready").findViewById(R.id.layout_item));
        Activity status = app.open(ProjectStatusNotificationActivity.class);
        ViewGroup list = status.findViewById(R.id.recyclerView);
        item(list, "Roof is ready");

        // The phone loses the server, and the user pulls the list for older notifications.
        app.backend.stop();
        ((SmartRefreshLayout) status.findViewById(R.id.refreshLayout)).autoRefresh();
        // With the server stopped, the pull must end in the disconnected toast.
        assertTrue("the failure is told", waitUntil(() -> status.getString(R.string.rs_text_net_disconnected).equals(StartedApp.toast())));
        // Checked once, right after the toast, so rows cleared by the failed pull would fail here.
        assertTrue("the shown notification stays", texts(list).toString().contains("Roof is ready"));
    }

    @Test
    public void aTapOnARowDoesWhatItsTypeAsks() throws Exception {
        app = StartedApp.start(backend -> {
            backend.grantPermission(PHONE, "root:lansaren_vr_root:ui:vr_app:mine:message");
            backend.addMessage(PHONE, "project", "Roof is processed", "its VR page is ready");
            backend.addMessage(PHONE, "default", "Welcome", "a note from the team");
            backend.addMessage(PHONE, "comment", "Nice roof", "a visitor's comment");
        }, "Roof");
        StartedApp.tap(app.main.findViewById(R.id.ivNotification));
        Activity centre = app.open(NotificationCenterActivity.class);

        // Every row is looked up from the centre's decor view, so the centre is reused after the
        // other pages open over it.
        StartedApp.tap(item(centre.getWindow().getDecorView(), "Roof is processed").findViewById(R.id.layout_item));
        app.open(ProjectStatusNotificationActivity.class);

        StartedApp.tap(item(centre.getWindow().getDecorView(), "Nice roof").findViewById(R.id.layout_item));
        Activity comments = app.open(ProjectVRMessageNotificationActivity.class);
        TextView title = comments.findViewById(com.calroto.android.R.id.tv_title);
        // isShown and a positive height require the title to be laid out and visible, not just
        // set.
        assertTrue("the comments page shows its title: " + title.getText(), title.isShown() && title.getHeight() > 0
                && title.getText().toString().equals(comments.getString(R.string.rs_text_vrmessage_notification)));
        item(comments.getWindow().getDecorView(), "Nice roof");

        StartedApp.tap(item(centre.getWindow().getDecorView(), "Welcome").findViewById(R.id.layout_item));
        // The default-type row opens no page checked here; its effect is seen only in the backend.
        assertTrue("the row is read", waitUntil(() -> app.backend.messages(PHONE).contains("Welcome")));
    }

    /** Drags the row to the left as a finger does, which opens its menu (the delete button). */
    private static void swipeLeft(View row) {
        // Filled with the row's top-left corner in window coordinates, the base for every touch
        // point.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        // Five events: DOWN at i=0, MOVE for i=1..3, UP at i=4, each 20 ms after the one before
        // and all sharing one down time.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // With a width of 400, x steps through 360, 280, 200, 120, 40 at the row's vertical
            // middle. Dispatching to the root view lets normal hit-testing route the events.
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, action,
                    at[0] + row.getWidth() * (0.9f - 0.2f * i), at[1] + row.getHeight() / 2f, 0));
        }
        // Runs the work the swipe queued on the main looper, so the caller's tap lands after the
        // row has opened.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
