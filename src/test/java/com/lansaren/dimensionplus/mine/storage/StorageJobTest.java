/*
 * Drives the storage pages through their UI under Robolectric. The app and, for the device test, a
 * scanner object are started per test and stopped in tearDown. The phone-side tests first write a
 * processed project to disk with storeAProcessedProject, which also starts the app. They then open
 * the storage page with openStorage, which waits until that project's size shows. The device test
 * connects the scanner and walks from my devices to its storage pages. Sizes are compared through
 * FileSizeUtils.formatSize, so the checks hold whatever unit text it produces, and each check
 * polls with waitUntil because the pages fill in asynchronously.
 */
package com.lansaren.dimensionplus.mine.storage;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.project.UserCenter;
import com.lansaren.android.utils.FileSizeUtils;
import com.lansaren.android.utils.FileUtils2;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.DeviceGuideSteps;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.lansaren.dimensionplus.mine.storage.deviceStorage.DeviceStorageManagerActivity;
import com.lansaren.dimensionplus.mine.storage.deviceStorage.DeviceStorageScanListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import device.PoincareScannerStandIn;

/**
 * Phone storage: the stored project is listed with its size, a clean removes a processed project's files, and a
 * one-key clean whose clear-list request fails tells the failure and no success. Device
 * storage: the connected Poincare scanner's page (from its card in my devices) lists its scans by upload status, its
 * uploaded scans' list shows each with its select icon and a tap selects one, and a clean removes its uploaded scans
 * on the scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class StorageJobTest {
    /**
     * Set by each test (by storeAProcessedProject for the phone-side ones) and stopped in
     * tearDown.
     */
    private StartedApp app;
    /**
     * Only the device storage test starts a scanner, so this stays null in the others.
     */
    private PoincareScannerStandIn scanner;

    /**
     * Both stops are null-guarded because a test may fail before starting either, and the
     * phone-side tests never start a scanner.
     */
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
    public void theScannersStorageListsItsScansAndCleaningRemovesTheUploadedOnes() throws Exception {
        // The scanner must exist and hold its scans before the app launches and connects to it at
        // the next steps.
        scanner = PoincareScannerStandIn.start(DeviceGuideSteps.SCANNER).install();
        // 3L << 30 is 3221225472 bytes (3 GiB), and 1L << 30 on the next line is 1073741824 bytes;
        // these are the exact sizes the page must format.
        scanner.addScan("scan-up", 3L << 30, "Loft", PoincareScannerStandIn.UPLOADED);
        scanner.addScan("scan-new", 1L << 30, "Loft", PoincareScannerStandIn.NOT_UPLOADED);
        app = StartedApp.firstLaunch();
        DeviceGuideSteps.connectScanner(app, scanner);

        // openMyDevices returns the devices activity, and rv_poincare is the list that holds the
        // scanner's card.
        RecyclerView scanners = DeviceGuideSteps.openMyDevices(app).findViewById(R.id.rv_poincare);
        assertTrue("my devices list the scanner, connected: " + texts(scanners),
                waitUntil(() -> texts(scanners).contains(DeviceGuideSteps.SCANNER)
                        && texts(scanners).contains(app.app.getString(R.string.is_connected))));
        // Tapping the card opens a dialog, and its cl_storage entry starts the device storage
        // manager activity picked up next.
        tap(item(scanners, DeviceGuideSteps.SCANNER));
        tap(dialogWith(R.id.cl_storage).findViewById(R.id.cl_storage));
        Activity storage = app.open(DeviceStorageManagerActivity.class);
        TextView uploaded = storage.findViewById(R.id.tv_uploaded_scan_storage);
        TextView other = storage.findViewById(R.id.tv_other_scan_storage);
        // Uploaded scans sum to 3 GiB and the rest to 1 GiB, so each label must equal the
        // formatted size of exactly one scan.
        assertTrue("the uploaded and the other scans' sizes are shown: " + uploaded.getText() + " " + other.getText(),
                waitUntil(() -> FileSizeUtils.INSTANCE.formatSize(3L << 30).equals(uploaded.getText().toString())
                        && FileSizeUtils.INSTANCE.formatSize(1L << 30).equals(other.getText().toString())));

        tap(storage.findViewById(R.id.tv_uploaded_scan_manage));
        Activity scans = app.open(DeviceStorageScanListActivity.class);
        // The row is found by the scan id "scan-up" among the list's texts, so only the uploaded
        // scan is expected here.
        View row = item(scans.getWindow().getDecorView(), "scan-up");
        ImageView select = row.findViewById(R.id.iv_select);
        // isShown alone would pass for an unlaid-out view, so a width and height above zero are
        // also required.
        assertTrue("the scan's select icon shows", select.isShown() && select.getWidth() > 0 && select.getHeight() > 0);
        tap(row);
        TextView selected = scans.findViewById(R.id.tv_selected_item_size);
        // After selecting the one 3 GiB scan, the tip string is formatted with that same formatted
        // size as its argument.
        assertTrue("the selection's size is shown: " + selected.getText(), waitUntil(() -> selected.getText().toString().equals(
                scans.getString(R.string.rs_text_device_storage_detail_clear_item_tip, FileSizeUtils.INSTANCE.formatSize(3L << 30)))));

        // The clear-all is tapped on the manager page, which is still open behind the scan list.
        tap(storage.findViewById(R.id.tv_uploaded_scan_all_clear));
        tap(dialogWith(R.id.tv_clear_all).findViewById(R.id.tv_clear_all));
        // Only "scan-new", the not-uploaded scan, may remain on the scanner after the clean.
        assertTrue("the uploaded scan is removed on the scanner " + scanner.scanIds(),
                waitUntil(() -> scanner.scanIds().equals(Collections.singletonList("scan-new"))));
        // With no uploaded scans left, the label shows the formatted size of 0 bytes.
        assertTrue("the page shows the uploaded scans gone: " + uploaded.getText(),
                waitUntil(() -> FileSizeUtils.INSTANCE.formatSize(0).equals(uploaded.getText().toString())));
    }

    @Test
    public void theListShowsTheStoredProjectAndCleaningRemovesAProcessedOne() throws Exception {
        // The size is measured from the folder's real byte count, so it covers the 300 KiB frame
        // plus whatever the saved model adds.
        File dir = storeAProcessedProject();
        String size = FileSizeUtils.INSTANCE.formatSize(FileUtils2.INSTANCE.getDirectorySize(dir));
        Activity storage = openStorage(size);
        tap(storage.findViewById(R.id.tv_process_finish_project_storage_manage));
        // The list row for "Loft" must carry the same formatted size the storage page showed.
        assertTrue(texts(item(app.open(StorageProjectListActivity.class).getWindow().getDecorView(), "Loft")).contains(size));

        tap(storage.findViewById(R.id.tv_process_finish_project_storage_all_clear));
        tap(dialogWith(R.id.tv_clear_all).findViewById(R.id.tv_clear_all));
        // The clean is asynchronous, so the test polls until the whole project folder is deleted.
        assertTrue("the project's files are removed", waitUntil(() -> !dir.exists()));
    }

    @Test
    public void aStoredProjectLoadsWithoutAnyOfItsScansLackingAnId() throws Exception {
        app = StartedApp.start();
        // A stored project whose scans include two without an id, as a project's manager (the storage list's too) loads it.
        ProjectModel project = new ProjectModel();
        project.setProjectId("local-attic");
        project.setProjectName("Attic");
        for (String id : new String[] {"", "scan-1", ""}) {
            ScanModel scan = new ScanModel();
            scan.setScanId(id);
            project.getScanModels().add(scan);
        }
        ProjectDataManager.Companion.saveProject("test", project, false);
        ProjectModel loaded = new ProjectDataManager(ProjectDataManager.Companion.getProjectModel("local-attic")).getProjectModel();
        assertEquals(1, loaded.getScanModels().size());
        assertEquals("scan-1", loaded.getScanModels().get(0).getScanId());
    }

    @Test
    public void aOneKeyCleanWhoseClearListFailsShowsNoCleanSuccess() throws Exception {
        // The stored project's measured size is what openStorage waits for before returning the
        // page.
        Activity storage = openStorage(FileSizeUtils.INSTANCE.formatSize(FileUtils2.INSTANCE.getDirectorySize(storeAProcessedProject())));

        // The phone loses the server, and the user asks the one-key clean for every finished project.
        app.backend.stop();
        tap(storage.findViewById(R.id.tv_process_finish_project_storage_all_clear));
        tap(dialogWith(R.id.tv_clear_all).findViewById(R.id.tv_clear_all));
        // The network error is a custom toast identified by its tv_toast view, not plain toast
        // text.
        assertTrue("the failure is told: " + StartedApp.toast(), waitUntil(() -> ShadowToast.showedCustomToast(storage.getString(R.string.network_error), R.id.tv_toast)));
        // waitUntil is given the extra argument 5 for this check; the assertion passes only if the
        // success toast with view tvMsg has not shown within that wait.
        assertFalse("no clean success is told after it", waitUntil(() -> ShadowToast.showedCustomToast(
                storage.getString(R.string.rs_text_storage_detail_clear_success), R.id.tvMsg), 5));
    }

    /** Starts the app for a user whose processed project "Loft" the phone stores; returns its folder. */
    private File storeAProcessedProject() throws Exception {
        String[] serverId = new String[1];
        // The backend gets a project "Loft" for the test phone user and marks it processed.
        app = StartedApp.start(backend -> backend.setProcessed(serverId[0] = backend.addProject(StartedApp.PHONE, "Loft")));
        // The project as the app keeps it on the phone (created here, not by a download): its model saved by
        // ProjectDataManager, its folder under ProjectFileManager's root holding a scan, the server id mapped to it.
        ProjectModel project = new ProjectModel();
        project.setProjectId("local-loft");
        project.setServerProjectId(serverId[0]);
        project.setProjectName("Loft");
        // The project is stamped with the identity of the user now signed in.
        project.setIdentity(UserCenter.INSTANCE.getIdentity());
        // getScanDir gives the folder of scan "scan-1" in project "local-loft", and a 300 * 1024 =
        // 307200 byte frame is written into it.
        try (FileOutputStream scan = new FileOutputStream(new File(ProjectFileManager.INSTANCE.getScanDir("local-loft", "scan-1"), "panoImage.jpg"))) {
            scan.write(new byte[300 * 1024]);
        }
        ProjectDataManager.Companion.saveProject("test", project, false);
        // Mapping the server id to "local-loft" ties the backend's processed project to this phone
        // folder.
        ProjectDataManager.Companion.projectIdMapToLocal(serverId[0], "local-loft");
        // The returned folder is what the callers measure for the expected size and what the clean
        // must delete.
        return ProjectFileManager.INSTANCE.getExistingProjectDir("local-loft");
    }

    /** The storage page, opened from the user centre, once it shows the processed project's size. */
    private Activity openStorage(String size) throws InterruptedException {
        // The ivIcon on the home screen opens the user centre.
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        // The storage entry is clicked by its displayed text.
        click(centre.getWindow().getDecorView(), centre.getString(R.string.rs_text_strorage_manage));
        Activity storage = app.open(StorageManageActivity.class);
        TextView finished = storage.findViewById(R.id.tv_process_finish_project_storage);
        // Returning only once the size matches means every caller starts from a fully loaded page.
        assertTrue("the processed project's size is shown: " + finished.getText(), waitUntil(() -> size.equals(finished.getText().toString())));
        return storage;
    }
}
