package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static com.lansaren.dimensionplus.StartedApp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.lansaren.dimensionplus.browser.HybridBridge;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.view.DisableableViewPager;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.utils.FileSizeUtils;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.project.UserCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home list and its cards: a sort and a pull reload the list, a page comes below the first, the card's generate-VR
 * button; projects shot on the phone upload from their cards (generate VR; a suspended upload resumed; a failed upload
 * retried; a running upload cancelled); a finished
 * project that is not on the phone offers its download, which, confirmed, brings its files to the phone; item actions from a project's "more" drawer: rename one, then delete another; the VR page asks for the
 * location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectActionsJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void renamesThenDeletesAProject() throws Exception {
        app = StartedApp.start("Lobby", "Roof");

        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_more_info));
        click(dialog(), "重命名");
        View rename = dialogWith(R.id.et_name);
        ((EditText) rename.findViewById(R.id.et_name)).setText("Attic");
        StartedApp.tap(rename.findViewById(R.id.btn_ok));
        assertTrue("the backend holds the new name",
                waitUntil(() -> app.backend.projectNames(PHONE).equals(Arrays.asList("Attic", "Lobby"))));
        app.card("Attic");

        StartedApp.tap(app.card("Lobby").findViewById(R.id.iv_more_info));
        click(dialog(), "删除");
        click(dialogWith(R.id.btn_right), app.app.getString(R.string.rs_text_delete_make_sure));
        assertTrue("the backend no longer holds the project",
                waitUntil(() -> app.backend.projectNames(PHONE).equals(Collections.singletonList("Attic"))));
        assertTrue("the home list drops it", waitUntil(() -> !texts(app.list).contains("Lobby")));
    }

    @Test
    public void theHomeShowsThePopUpAndTheBannerCardOpensItsPage() throws Exception {
        String page = "http://127.0.0.1:1/spring-offer";
        app = StartedApp.start(backend -> {
            backend.addBanner("list", "Spring offer", "http://127.0.0.1:1/spring.png", page);
            backend.addBanner("popup", "New camera", "http://127.0.0.1:1/camera.png", "http://127.0.0.1:1/camera");
        }, "Roof");
        dialogWith(R.id.iv_content);
        View[] banner = new View[1];
        assertTrue("the banner card shows", waitUntil(() -> (banner[0] = app.list.findViewById(R.id.banner)) != null
                && !StartedApp.views(banner[0], RecyclerView.class).isEmpty()
                && StartedApp.views(banner[0], RecyclerView.class).get(0).getChildCount() > 0));
        StartedApp.tap(StartedApp.views(banner[0], RecyclerView.class).get(0).getChildAt(0));
        Activity web = app.open(WebViewActivity.class);
        assertTrue(String.valueOf(web.getIntent().getExtras()).contains(page));
    }

    @Test
    public void aSortAndAPullReloadTheList() throws Exception {
        String[] lobby = new String[1];
        app = StartedApp.start(backend -> {
            lobby[0] = backend.addProject(PHONE, "Lobby");
            backend.addProject(PHONE, "Roof");
        });
        app.card("Roof");
        app.card("Lobby");
        // Lobby changes after both were made: by modify time it comes first.
        Thread.sleep(1100);
        app.backend.setProcessProgress(lobby[0], 50);
        StartedApp.tap(app.main.findViewById(R.id.cvSort));
        StartedApp.tap(dialogWith(R.id.sort_by_modify_time).findViewById(R.id.sort_by_modify_time));
        assertTrue("the list is reloaded by modify time", waitUntil(() -> {
            app.list.scrollToPosition(0);
            return app.list.getChildCount() > 0 && texts(app.list.getChildAt(0)).contains("Lobby");
        }));

        app.backend.addProject(PHONE, "Cellar");
        // A pull on the list (the stand-in layout has no drag gesture: it starts the refresh as the gesture does).
        ((SmartRefreshLayout) app.list.getParent()).autoRefresh();
        app.card("Cellar");
    }

    @Test
    public void theNextPageComesBelowTheFirst() throws Exception {
        app = StartedApp.start(backend -> {
            for (int i = 1; i <= 23; i++) {
                backend.addProject(PHONE, String.format("P%02d", i));
            }
        });
        app.card("P23");
        // The user scrolls to the end: the layout asks for more, as a drag past the end does.
        app.list.scrollToPosition(app.list.getAdapter().getItemCount() - 1);
        ((SmartRefreshLayout) app.list.getParent()).autoLoadMore();
        assertTrue("the next page is added", waitUntil(() -> app.list.getAdapter().getItemCount() >= 23));
        app.card("P01");
        app.card("P23");
    }

    @Test
    public void theTurnedHomeShowsItsListOnce() throws Exception {
        app = StartedApp.start("Roof");
        // The phone is turned: the home is made again from its saved state.
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(app.main), "controller");
        FragmentActivity main = (FragmentActivity) home.recreate().get();
        assertTrue("the turned home shows one page with its list", waitUntil(() ->
                views(main.getWindow().getDecorView(), DisableableViewPager.class).size() == 1
                        && views(main.getWindow().getDecorView(), RecyclerView.class).stream().anyMatch(list ->
                        list.getAdapter() instanceof ProjectListAdapter && texts(list).contains("Roof"))));
        assertEquals("one Flutter main page", 1, main.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof FlutterPageManagerFragment)
                .mapToLong(page -> page.getChildFragmentManager().getFragments().stream()
                        .filter(child -> "/main_page".equals(child.getTag())).count()).sum());
    }

    @Test
    public void theCardsGenerateVrButtonAsksTheBackend() throws Exception {
        app = StartedApp.start("Roof");
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_generate_vr));
        // The backend is asked whether the project can be generated: it has not been uploaded.
        assertTrue("the backend's answer is shown: " + StartedApp.toast() + requests("generate"),
                waitUntil(() -> StartedApp.toast().equals("项目未上传")));
        assertTrue(app.backend.requests().stream().anyMatch(r -> r.path.equals("app/project/v1/generate/vr/verify.json")));
    }

    @Test
    public void theVrPageGetsTheLocationOfTheGpsFix() throws Exception {
        app = StartedApp.start(backend -> backend.setProcessed(backend.addProject(PHONE, "Roof")));
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS has a fix; the network provider has none.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        LocationManager locations = app.app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        StartedApp.tap(app.card("Roof").findViewById(R.id.contentView));
        Activity page = app.open(WebViewActivity.class);
        List<WebView> web = new ArrayList<>();
        assertTrue("the page shows in a web view", waitUntil(() -> {
            web.clear();
            web.addAll(views(page.getWindow().getDecorView(), WebView.class));
            Collections.reverse(web);
            return !web.isEmpty() && shadowOf(web.get(0)).getJavascriptInterface(HybridBridge.JS_BRIDGE_NAME) != null;
        }));
        ((HybridBridge) shadowOf(web.get(0)).getJavascriptInterface(HybridBridge.JS_BRIDGE_NAME)).callAndBack(
                "{\"actionUrl\":\"realseedimension://rsvr/location\",\"functionName\":\"onLocation\"}");
        boolean answered = waitUntil(() -> {
            String called = String.valueOf(shadowOf(web.get(0)).getLastLoadedUrl());
            return called.startsWith("javascript:onLocation(") && called.contains("\"code\":0")
                    && called.contains("\"lng\":121.5,\"lat\":31.2");
        });
        assertTrue("the page's callback gets the fix: " + shadowOf(web.get(0)).getLastLoadedUrl(), answered);
    }

    @Test
    public void aFinishedProjectsCardOffersItsDownload() throws Exception {
        String projectId = startWithADownloadableRoof(zip("aligned.txt", "scan-1",
                "extrinsics.txt", "1\n1 0 0 0\n0 1 0 0\n0 0 1 0\n0 0 0 1", "aligned_floors.txt", "0"));
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        // The phone's store has 1 GB free.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 18, 1 << 18, 1 << 18);
        app.relaunch();
        // The project is not on the phone: its card offers the download, sized from the scan's files (3 KB).
        StartedApp.tap(app.card("Roof").findViewById(R.id.contentView));
        String offer = app.app.getString(R.string.rs_text_project_download_dialog_bt, FileSizeUtils.INSTANCE.formatSize(3072L));
        boolean offered = waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer));
        assertTrue("the download is offered: " + texts(dialog()) + requests("download"), offered);
        assertTrue(requests("download").toString(), requests("download").get(0).startsWith("app/v1/hi/project/download/collect/verify.json"));
        // The user confirms: the scan's files come down to the phone's store, and the download's success is shown.
        StartedApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.layout_confirm));
        String done = app.app.getString(R.string.rs_text_toast_project_download_success);
        assertTrue("the download is done: " + StartedApp.toast() + requests("files/projects"),
                waitUntil(() -> StartedApp.toast().equals(done), 60));
        String offlineId = ProjectDataManager.Companion.getMappedProjectId(projectId);
        File pano = ProjectFileManager.INSTANCE.getPanoImage(offlineId, "scan-1", DeviceType.PHONE);
        assertEquals(2048, pano.length());
        assertEquals(1024, ProjectFileManager.INSTANCE.getLowCyclopsPanoMaskFile(offlineId, "scan-1").length());
        // The phone shoot page that the app opens next is not built here: the loading dialog that its entry closes is
        // closed, as the app's dialog queue outlives this test.
        ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // The project's info on the backend lacks its scans' placement at first: the download's check fails and the offer
    // stays up with its retry button; once the info is whole, a tap on it checks again and offers the download.
    @Test
    public void aFailedDownloadCheckIsRetriedFromTheOffer() throws Exception {
        String projectId = startWithADownloadableRoof(zip("aligned.txt", "scan-1", "aligned_floors.txt", "0"));
        StartedApp.tap(app.card("Roof").findViewById(R.id.contentView));
        String retry = app.app.getString(R.string.rs_text_project_download_dialog_bt2);
        assertTrue("the offer stays up to retry", waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(retry)));
        app.backend.publishFile("projects/" + projectId + "/txt.zip", zip("aligned.txt", "scan-1",
                "extrinsics.txt", "1\n1 0 0 0\n0 1 0 0\n0 0 1 0\n0 0 0 1", "aligned_floors.txt", "0"));
        StartedApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.layout_confirm));
        String offer = app.app.getString(R.string.rs_text_project_download_dialog_bt, FileSizeUtils.INSTANCE.formatSize(3072L));
        assertTrue("the retry offers the download", waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(offer)));
    }

    /**
     * Starts the app with a phone project "Roof" on the backend, downloadable with its {@code info} and one scan's
     * pano (2 KB) and mask (1 KB), on a phone with the permissions and the rotation sensor that its shooting needs;
     * returns the project's id.
     */
    private String startWithADownloadableRoof(byte[] info) throws Exception {
        Map<String, byte[]> scan = new HashMap<>();
        scan.put("pano.jpg", new byte[2048]);
        scan.put("pano_mask.png", new byte[1024]);
        String[] projectId = new String[1];
        app = StartedApp.start(backend -> backend.setDownloadable(projectId[0] = backend.addProject(PHONE, "Roof"), info,
                Collections.singletonMap("scan-1", scan)));
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES",
                "android.permission.CAMERA", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        shadowOf(app.app.getSystemService(android.hardware.SensorManager.class)).addSensor(
                org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ROTATION_VECTOR));
        return projectId[0];
    }

    @Test
    public void phoneProjectsUploadFromTheirCards() throws Exception {
        String[] attic = new String[1];
        app = StartedApp.start(backend -> attic[0] = backend.addProject(PHONE, "Attic"));
        panProject("local-loft", "Loft", "", 0);
        // Its upload had started (the backend holds the project) when the app was closed.
        panProject("local-attic", "Attic", attic[0], 1030);
        ProjectDataManager.Companion.projectIdMapToLocal(attic[0], "local-attic");
        app.relaunch();

        StartedApp.tap(app.card("Loft").findViewById(R.id.iv_generate_vr));
        uploaded("Loft", "local-loft");
        assertTrue(app.backend.requests().stream().anyMatch(r -> r.method.equals("PUT") && r.path.equals("files/derived/1.zip")));
        assertEquals("the card's project is the backend's", 2, app.backend.projectNames(PHONE).size());

        app.card("Attic");
        assertTrue("the card offers to resume", waitUntil(() -> shown("Attic", R.layout.layout_item_shoot_status_upload_suspend)));
        StartedApp.tap(app.card("Attic").findViewById(R.id.tvBtnUploadSuspend));
        assertEquals(attic[0], uploaded("Attic", "local-attic"));
    }

    @Test
    public void aFailedUploadIsRetriedFromItsCard() throws Exception {
        app = StartedApp.start();
        panProject("local-cellar", "Cellar", "", 0);
        app.relaunch();
        // The backend's check finds the scan's file missing: the upload fails.
        app.backend.refuseCheck("derived/1.zip");
        StartedApp.tap(app.card("Cellar").findViewById(R.id.iv_generate_vr));
        assertTrue("the card shows the failed upload", waitUntil(() -> shown("Cellar", R.layout.layout_item_shoot_status_upload_fail), 60));
        assertNull("it is not reported complete",
                app.backend.uploadStatus(ProjectDataManager.Companion.getProjectModel("local-cellar").getServerProjectId()));
        StartedApp.tap(app.card("Cellar").findViewById(R.id.tvBtnUploadFailed));
        uploaded("Cellar", "local-cellar");
    }

    @Test
    public void aRunningUploadIsCancelledFromItsCard() throws Exception {
        app = StartedApp.start();
        panProject("local-porch", "Porch", "", 0);
        app.relaunch();
        // The backend is slow to check the uploaded files: the upload runs until the user cancels it.
        app.backend.holdChecks(true);
        StartedApp.tap(app.card("Porch").findViewById(R.id.iv_generate_vr));
        assertTrue("the card shows the upload", waitUntil(() -> shown("Porch", R.layout.layout_item_shoot_status_uploading)));
        StartedApp.tap(app.card("Porch").findViewById(R.id.iv_more_info));
        StartedApp.tap(item(dialog(), app.app.getString(R.string.rs_text_project_cancel_upload)).findViewById(R.id.root_view));
        app.backend.holdChecks(false);
        assertTrue("the card shows no upload", waitUntil(() -> shown("Porch", R.layout.layout_item_shoot_status_shooting)));
        // Reloaded by a pull, the card stays so, and the upload never completes.
        ((SmartRefreshLayout) app.list.getParent()).autoRefresh();
        assertFalse("the card stays out of upload", waitUntil(() -> !shown("Porch", R.layout.layout_item_shoot_status_shooting), 5));
        assertNull(app.backend.uploadStatus(ProjectDataManager.Companion.getProjectModel("local-porch").getServerProjectId()));
    }

    /** Waits for the project's plan, its completion report and the card's processing state; its server id. */
    private String uploaded(String name, String localId) throws InterruptedException {
        String[] id = new String[1];
        assertTrue("the plan of " + name + " is submitted", waitUntil(() -> !(id[0] = ProjectDataManager.Companion.getProjectModel(localId)
                .getServerProjectId()).isEmpty() && !app.backend.uploadPlans(id[0]).isEmpty(), 60));
        assertTrue("its upload is reported complete", waitUntil(() -> "success".equals(app.backend.uploadStatus(id[0]))));
        app.card(name);
        assertTrue("the card shows the processing", waitUntil(() -> shown(name, R.layout.layout_item_shoot_status_procesing)));
        return id[0];
    }

    /** Whether the shown card of the project shows the status layout. */
    private boolean shown(String name, int layout) {
        for (int i = 0; i < app.list.getChildCount(); i++) {
            View card = app.list.getChildAt(i);
            ViewGroup status = card.findViewById(R.id.fl_project_status);
            if (texts(card).contains(name) && status != null && status.getChildCount() > 0) {
                return Integer.valueOf(layout).equals(status.getChildAt(0).getTag());
            }
        }
        return false;
    }

    /** A Pan project as its shoot leaves it on the phone: one scan's 9 high-resolution frames. */
    public static void panProject(String id, String name, String serverId, int status) throws Exception {
        ProjectModel project = new ProjectModel();
        project.setProjectId(id);
        project.setProjectName(name);
        project.setServerProjectId(serverId);
        project.setStatus(status);
        project.setDevice_type(DeviceType.PAN.getValue());
        project.setCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        project.setIdentity(UserCenter.INSTANCE.getIdentity());
        ScanModel scan = new ScanModel();
        scan.setScanId("1");
        project.getScanModels().add(scan);
        for (int frame = 0; frame < 9; frame++) {
            try (FileOutputStream out = new FileOutputStream(new File(ProjectFileManager.INSTANCE.getPanoramasHigDir(id, "1"), frame + ".jpg"))) {
                byte[] jpeg = new byte[16 * 1024];
                new Random(frame).nextBytes(jpeg);
                out.write(jpeg);
            }
        }
        ProjectDataManager.Companion.saveProject("test", project, false);
    }

    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        app.backend.requests().stream().filter(r -> r.path.contains(path)).forEach(r -> found.add(r.path + "?" + r.query + " " + r.body));
        return found;
    }
}
