/*
 * Starts the app with one PHONE project named Roof marked processed, then taps that card's
 * contentView. It checks that a WebViewActivity opens with the project's VR address in its key_url
 * extra and that a WebView in it loads a URL starting with that address. The expected address
 * comes from the backend's vrUrlOf, so the test never builds it itself.
 */
package com.cydetec.common.vr;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.views;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VR tour page: tapping a processed project's card on the home list opens its VR page in the app's web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class VrTourJobTest {
    /**
     * Set by the test and stopped in tearDown; it stays null if start throws, which the null check
     * covers.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void processedProjectOpensItsVrTour() throws Exception {
        // A one-element array lets the lambda passed to start record the project id that
        // addProject returns.
        String[] project = new String[1];
        app = StartedApp.start(backend -> backend.setProcessed(project[0] = backend.addProject(PHONE, "Roof")));
        String vrUrl = app.backend.vrUrlOf(project[0]);

        StartedApp.tap(app.card("Roof").findViewById(R.id.contentView));

        Activity page = app.open(WebViewActivity.class);
        assertEquals(vrUrl, page.getIntent().getStringExtra("key_url"));
        // Loading can finish after the activity opens, so waitUntil polls. String.valueOf turns a
        // null last URL into the text "null", so startsWith does not throw before any load.
        assertTrue("the web view loads the tour", waitUntil(() -> views(page.getWindow().getDecorView(), WebView.class).stream()
                .anyMatch(web -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(vrUrl))));
    }
}
