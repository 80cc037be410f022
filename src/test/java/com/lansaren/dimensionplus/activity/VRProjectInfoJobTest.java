/*
 * Robolectric test with native graphics that starts the app with two projects and opens the Roof
 * card's "more" drawer. It saves a screenshot of the drawer, then follows its details row to
 * VRProjectInfoActivity, polling until the title and owner fields are filled.
 */
package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** VR info: a project's "more" drawer opens its details page, filled from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VRProjectInfoJobTest {
    /**
     * Set by the test; tearDown stops it only if start returned.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void detailsFromTheMoreDrawerShowTheProject() throws Exception {
        app = StartedApp.start("Lobby", "Roof");
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_more_info));
        // The drawer row is found by its label text inside the dialog that is shown.
        View details = item(dialog(), "项目详情");
        StartedApp.shot(details, "home-card-drawer");
        StartedApp.tap(details.findViewById(R.id.root_view));
        Activity info = app.open(VRProjectInfoActivity.class);
        // The fields fill after the page opens, so both are polled together. Only the title's
        // prefix and the owner name's suffix are checked.
        assertTrue("the page shows the project and its owner", waitUntil(() ->
                ((TextView) info.findViewById(R.id.tv_title)).getText().toString().startsWith("Roof")
                        && ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString().endsWith("0001")));
    }
}
