/*
 * Drives the identity picker from the user centre. Each test seeds the backend with one team
 * identity, opens the user centre from the home icon, and waits for the picker dialog to list the
 * identity. It then picks the identity and confirms with btn_right. The first test relaunches the
 * app and reads the identity the user centre shows. The second returns to the home screen, finds
 * the project list rebuilt for the new identity, and checks that loading the next page adds the
 * remaining projects exactly once.
 */
package com.lansaren.dimensionplus.mine.identity;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.views;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.fragments.ProjectListAdapter;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Identities: the user centre's identity picker lists the identities the server holds for the user; the one picked holds after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class IdentityJobTest {
    /**
     * Stays null until a test starts the app, which is why tearDown checks for null before
     * stopping it.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void thePickedTeamIdentityHoldsAfterARestart() throws Exception {
        // The callback seeds the backend for this run, so the team identity is among those the
        // server returns to the picker.
        app = StartedApp.start(backend -> backend.addTeamIdentity(StartedApp.PHONE, "team_survey", "测绘一队"));
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(centre.findViewById(R.id.cl_identify));
        View choose = dialog();
        // The picker's entries arrive from the server after the dialog opens, so the test polls
        // rather than reading the dialog once.
        assertTrue("the team identity is listed: " + texts(choose), waitUntil(() -> texts(choose).contains("测绘一队")));
        tap(item(choose, "测绘一队"));
        tap(choose.findViewById(R.id.btn_right));

        // After the restart the view is built anew, so the identity shown can only come from the
        // stored choice.
        app.relaunch();
        tap(app.main.findViewById(R.id.ivIcon));
        Activity again = app.open(UserCenterActivity.class);
        assertEquals("测绘一队", ((TextView) again.findViewById(R.id.tv_identify)).getText().toString());
    }

    @Test
    public void afterASwitchTheHomesNextPageIsAddedOnce() throws Exception {
        app = StartedApp.start(backend -> {
            backend.addTeamIdentity(StartedApp.PHONE, "team_survey", "测绘一队");
            // Twenty-three projects exceed the first page. The test expects at least 20 to show at
            // first and all 23 only after the next page loads.
            for (int i = 1; i <= 23; i++) {
                backend.addProject(StartedApp.PHONE, String.format("P%02d", i));
            }
        });
        app.card("P23");
        // The old list is kept so the search below can accept only a different RecyclerView, the
        // one the home builds for the new identity.
        RecyclerView before = app.list;
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(centre.findViewById(R.id.cl_identify));
        View choose = dialog();
        assertTrue("the team identity is listed: " + texts(choose), waitUntil(() -> texts(choose).contains("测绘一队")));
        tap(item(choose, "测绘一队"));
        tap(choose.findViewById(R.id.btn_right));
        // Closing the user centre puts the home screen back in front.
        centre.finish();

        // Back on the home, reloaded for the new identity (its list shown anew), the user scrolls to the end and the
        // next page loads.
        assertTrue("the home lists the projects again", waitUntil(() -> {
            // Searches every RecyclerView in the home window for one that is not the old list,
            // uses a ProjectListAdapter, is shown and holds at least a first page. It stores that
            // view in app.list so the later steps act on it.
            for (RecyclerView view : views(app.main.getWindow().getDecorView(), RecyclerView.class)) {
                if (view != before && view.getAdapter() instanceof ProjectListAdapter && view.isShown() && view.getAdapter().getItemCount() >= 20) {
                    app.list = view;
                    return true;
                }
            }
            return false;
        }));
        app.card("P23");
        app.list.scrollToPosition(app.list.getAdapter().getItemCount() - 1);
        // autoLoadMore is retried until the refresh layout starts a load.
        assertTrue("the next page is asked for", waitUntil(() -> ((SmartRefreshLayout) app.list.getParent()).autoLoadMore()));
        assertTrue("the next page is added", waitUntil(() -> app.list.getAdapter().getItemCount() >= 23));
        // The condition never holds, so this simply waits out its limit of 3, giving a second load
        // of the same page time to arrive before the count is taken.
        waitUntil(() -> false, 3);
        // Exactly 23: if the next page were added twice the count would be 26.
        assertEquals("each project is listed once", 23, app.list.getAdapter().getItemCount());
    }
}
