/*
 * Drives the whole app through StartedApp. It starts the app with three projects, finds their home
 * cards, then opens search, types into the search box and checks the suggestion list and the
 * result page. Loading and filtering finish at their own pace, so each check polls with waitUntil
 * rather than asserting once. One StartedApp holds the running app for the test, and tearDown
 * stops it so that its state does not carry into the next test.
 */
package com.lansaren.dimensionplus.search;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Home list and search: the user's projects show on the home list; typing part of a name finds that project, also
 * after the box was cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchProjectJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void homeListShowsTheProjectsAndSearchFindsOneByName() throws Exception {
        // The three names seed the projects; Cellar is later what shows that the result page
        // leaves out projects that were not picked.
        app = StartedApp.start("Cellar", "Lobby", "Roof");
        app.card("Roof");
        app.card("Lobby");
        StartedApp.shot(app.list, "home");

        // Tapping the home search card leads to the search page, which the test then drives
        // directly.
        StartedApp.tap(app.main.findViewById(R.id.cvSearch));
        Activity search = app.open(SearchProjectActivity.class);
        EditText box = search.findViewById(R.id.etSearch);
        // "Lo" occurs only in Lobby among the three names, so Lobby must appear.
        box.setText("Lo");
        assertTrue("the suggestions show", waitUntil(() -> texts(search.findViewById(R.id.rvSearchHint)).contains("Lobby")));
        // Emptying the box must empty the list, not leave the earlier matches in place.
        box.setText("");
        assertTrue("a cleared box clears the suggestions",
                waitUntil(() -> texts(search.findViewById(R.id.rvSearchHint)).isEmpty()));
        // "Ro" matches only Roof; the Lobby check shows that the earlier results were replaced
        // rather than added to.
        box.setText("Ro");
        assertTrue("the suggestions hold the matching project only", waitUntil(() ->
                texts(search.findViewById(R.id.rvSearchHint)).contains("Roof")
                        && !texts(search.findViewById(R.id.rvSearchHint)).contains("Lobby")));

        // Picking the suggestion leads to the result page, whose list must hold Roof and neither
        // of the other two projects.
        click(search.findViewById(R.id.rvSearchHint), "Roof");
        Activity result = app.open(SearchProjectResultActivity.class);
        assertTrue("the result list holds the found project", waitUntil(() ->
                texts(result.findViewById(R.id.search_project_result)).contains("Roof")
                        && !texts(result.findViewById(R.id.search_project_result)).contains("Lobby")
                        && !texts(result.findViewById(R.id.search_project_result)).contains("Cellar")));
    }
}
