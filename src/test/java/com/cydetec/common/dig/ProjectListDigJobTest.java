package com.cydetec.common.dig;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Analytics from the project list: a tap on a project's card sends its click event to the dig stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectListDigJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void cardTapReachesTheDigStandIn() throws Exception {
        String[] project = new String[1];
        app = StartedApp.start(backend -> backend.setProcessed(project[0] = backend.addProject(PHONE, "Roof")));

        // The SDK sends a batch 5 to 15 s after its first event. A tap made while the list still rebinds its cards
        // after the start can be lost; the user taps again.
        boolean reached = false;
        for (int tap = 0; tap < 2 && !reached; tap++) {
            StartedApp.tap(app.card("Roof").findViewById(R.id.contentView));
            reached = waitUntil(() -> {
                for (JsonElement payload : app.sdk.events("c.gif")) {
                    for (JsonElement event : payload.getAsJsonObject().getAsJsonArray("list")) {
                        if ("55277".equals(event.getAsJsonObject().get("evt").getAsString())
                                && event.getAsJsonObject().get("action").toString().contains(project[0])) {
                            return true;
                        }
                    }
                }
                return false;
            }, 30);
        }
        assertTrue("the card click event (55277) with the project reaches c.gif", reached);
    }
}
