/*
 * Calls NotificationServiceVModel.onVRMessageNotificationClicked with a result that was already
 * fetched, given as a Kotlin Pair of project and error, and checks what the tap leads to: a toast,
 * a started MainActivity, a started WebViewActivity, or nothing. Every tap goes through vrTap,
 * which idles the main looper so that posted work runs, then reads the next activity the host page
 * started. The host is a plain Activity built by Robolectric, and one view model serves every tap
 * in a test.
 */
package com.lansaren.dimensionplus.vmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.RsException;
import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.WebViewActivity;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** What tapping a notification does, by the fetched project's state (the notification centre's items, NotificationJobTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationClickRulesTest {
    private final NotificationServiceVModel vmodel = new NotificationServiceVModel();
    /**
     * setup() takes the host through create, start and resume, so it can start activities and show
     * toasts.
     */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Only the status is set; the tests use 1, 4 and 6 to reach the three navigation outcomes.
     */
    private static ProjectModel project(int status) {
        ProjectModel model = new ProjectModel();
        model.setStatus(status);
        return model;
    }

    private Intent vrTap(Pair<ProjectModel, RsException> fetched) {
        // Project id p1 and the VR URL are fixed so that the tests can find them again in the
        // started intent.
        vmodel.onVRMessageNotificationClicked(page, "p1", "http://127.0.0.1/vr.html", false, fetched);
        // Work posted to the main thread runs only when the looper idles, so this must come before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivity();
    }

    private static String toast() {
        // The toast uses its own view, so its text is read from the tvMsg view of the base
        // library's layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.lansaren.android.base.R.id.tvMsg)).getText().toString();
    }

    @Test
    public void aFailedFetchSaysOfflineEvenWithoutAProjectAndAMissingProjectSaysDeleted() {
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
        // An error decides before a missing project does: with a null project and an exception,
        // the toast says disconnected, not deleted.
        assertNull(vrTap(new Pair<>(null, new RsException(-1, "offline", null))));
        assertEquals(page.getString(R.string.rs_text_net_disconnected), toast());
        // With neither a project nor an error, the tap reports the project as deleted and starts
        // nothing.
        assertNull(vrTap(new Pair<>(null, null)));
        assertEquals(page.getString(R.string.rs_text_project_deleted), toast());
    }

    @Test
    public void theProjectsStateDecidesWhereTheTapLeads() {
        // Status 1 leads to MainActivity with the project id, and CLEAR_TOP brings an existing
        // main page forward instead of stacking a new one.
        Intent main = vrTap(new Pair<>(project(1), null));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("p1", main.getStringExtra("TARGET_PROJECT_ID"));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Status 4 opens the notification's URL in WebViewActivity.
        Intent web = vrTap(new Pair<>(project(4), null));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/vr.html", web.getStringExtra("key_url"));
        // A default of true is passed, so a missing extra would fail; the extra must be present
        // and false.
        assertEquals(false, web.getBooleanExtra("full_screen", true));
        // Status 6 starts nothing.
        assertNull(vrTap(new Pair<>(project(6), null)));
    }
}
