package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.project.UserCenter;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Projects shot on the phone upload from their cards: generate VR makes the backend's project and uploads, an upload
 * that the app's close suspended resumes; the plan is submitted, the files are stored and checked, the completion is
 * reported, and the card shows the processing. (Its own class: the upload keeps process-wide state, its transfer
 * client and services, from one app start to the next.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectUploadJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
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
    private static void panProject(String id, String name, String serverId, int status) throws Exception {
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
}
