package com.lansaren.android.module.poincare;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaren.android.model.DynamicScanModel;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;

import androidx.recyclerview.widget.RecyclerView;
import com.lansaren.dimensionplus.fragments.ProjectListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import device.PoincareScannerStandIn;

/**
 * Job (the Poincare scanner): with the scanner connected in the device guide, the home's create-project page
 * makes a new Poincare project and opens its shoot page, which shows the scanner connected; the shoot button starts a scan on the scanner,
 * which joins the project's scans, and pressing it again stops the scan, which the project then holds as finished; the
 * scanner then uploads the scan itself with the upload URLs that the page handed it (the backend's token and progress
 * report), and the page's generate-VR button asks for the project's name and hands the named project to the home's list.
 * The user shoots two projects so, one after the other, and the scanner uploads each one's scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PoincareShootJobTest {
    private StartedApp app;
    private PoincareScannerStandIn scanner;
    private String project;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Test
    public void theNewProjectsShootPageScansWithTheScanner() throws Exception {
        scanner = PoincareScannerStandIn.start(DeviceGuideSteps.SCANNER).install();
        app = StartedApp.firstLaunch();
        // The user's config hands the scanner the backend's upload URLs (its token and its progress report).
        app.backend.grantPermission(StartedApp.PHONE, "realse.premission.DEVICE_COLLECT_API");
        DeviceGuideSteps.connectScanner(app, scanner);
        // The user allowed the shoot permissions and watched the device guide's banner once.
        shadowOf(app.app).grantPermissions("android.permission.CAMERA");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        while (shadowOf(app.app).getNextStartedActivity() != null) {
        }
        assertTrue("the home shows the scanner", waitUntil(() ->
                DeviceGuideSteps.SCANNER.contentEquals(((TextView) app.main.findViewById(R.id.tv_device)).getText())));
        // The user shoots two projects, one after the other (the second scan's upload once failed).
        shootProject("Scanned hall");
        shootProject("Scanned stairs");
    }

    /** From the home: a new project shot with one scan, uploaded by the scanner, then named and handed to the home. */
    private void shootProject(String name) throws Exception {
        StartedApp.tap(app.main.findViewById(R.id.tv_create_project));
        Intent opened = app.nextStarted();
        assertEquals(PoincareShootActivity.class.getName(), opened.getComponent().getClassName());
        project = ((ProjectModel) opened.getSerializableExtra("projectModel")).getProjectId();
        PoincareShootActivity page = Robolectric.buildActivity(PoincareShootActivity.class, opened).setup().get();
        TextView status = page.findViewById(R.id.tv_connect_status);
        assertTrue("the page shows the scanner connected: " + status.getText(), waitAsTimePasses(() ->
                status.getText().toString().equals(page.getString(R.string.rs_text_device_connect))));

        View button = page.findViewById(R.id.iv_shoot);
        press(button, MotionEvent.ACTION_DOWN);
        press(button, MotionEvent.ACTION_UP);
        assertTrue("the scanner starts a scan " + scanner.requests(), waitAsTimePasses(() -> sent("/app/api/scans/start")));
        assertTrue("the scan joins the project", waitAsTimePasses(() -> scans().size() == 1
                && scans().get(0).getStatus() == DynamicScanModel.Status.Shooting.INSTANCE.getValue()));
        String scanId = scans().get(0).getScanId();

        // Pressed and held while it scans, the button stops the scan.
        press(button, MotionEvent.ACTION_DOWN);
        assertTrue("the scanner stops the scan " + scanner.requests(),
                waitAsTimePasses(() -> sent("/app/api/scans/stop?scan_id=" + scanId)));
        assertTrue("the project holds the finished scan", waitAsTimePasses(() -> scans().size() == 1
                && scans().get(0).getScanId().equals(scanId)
                && scans().get(0).getStatus() == DynamicScanModel.Status.Finished.INSTANCE.getValue()));

        // The scanner uploads the stopped scan itself, with the token that the upload URL hands it, and reports it done.
        assertTrue("the scanner uploads the scan " + scanner.requests(), waitAsTimePasses(() ->
                "finished".equals(app.backend.reportedUpload(scanId))));
        assertTrue("its files are stored", app.backend.storedFile("poincare/" + scanId + "/meta.json") != null
                && app.backend.storedFile("poincare/" + scanId + "/data.bin") != null);

        // The user generates the project's VR: the page asks for its name, and the named project joins the home.
        StartedApp.tap(page.findViewById(R.id.btn_generateVR));
        assertTrue("the page asks for the project's name " + StartedApp.texts(page.getWindow().getDecorView()),
                waitAsTimePasses(() -> page.findViewById(R.id.et_name) != null && page.findViewById(R.id.et_name).isShown()));
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        StartedApp.tap(page.findViewById(R.id.tv_generate));
        assertTrue("the page closes " + StartedApp.toast(), waitAsTimePasses(page::isFinishing));
        for (RecyclerView list : StartedApp.views(app.main.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.getAdapter() instanceof ProjectListAdapter) app.list = list;
        }
        app.card(name);
    }

    private boolean sent(String path) {
        return scanner.requests().stream().anyMatch(request -> request.startsWith("GET " + path));
    }

    private List<DynamicScanModel> scans() {
        return ProjectDataManagerMap.INSTANCE.getOrCreateDataManager(project).getProjectModel().getDynamicScanModels();
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the page's clock runs on (its button's animations play before it calls the page). */
    private static boolean waitAsTimePasses(BooleanSupplier condition) throws InterruptedException {
        return waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        }, 40);
    }
}
