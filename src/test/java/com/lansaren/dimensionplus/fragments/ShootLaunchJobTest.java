package com.lansaren.dimensionplus.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.module.galois.GaloisShootActivity;
import com.lansaren.android.module.pan.PanShootActivity;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.project.UserCenter;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * New projects on the phone (a first scan taken, not uploaded yet: the app creates the server project at the first
 * upload) are listed on the home; a tap on a card opens the shoot page of its device with that project, through
 * the capture SDK's module call and the page's route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ShootLaunchJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aNewProjectsCardOpensItsShootPage() throws Exception {
        app = StartedApp.start();
        newProject("RSCapture-atrium", "Atrium", 4);
        newProject("RSCapture-porch", "Porch", 3);
        // The user allowed the shoot permissions before, and watched the device guide's banner once (until then the
        // launcher's route guard sends every page to the guide).
        shadowOf(app.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES",
                "android.permission.CAMERA", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        app.relaunch();

        StartedApp.tap(app.card("Atrium").findViewById(R.id.contentView));
        Intent galois = app.nextStarted();
        assertEquals(GaloisShootActivity.class.getName(), galois.getComponent().getClassName());
        ProjectModel opened = ProjectDataManager.Companion.getProjectData(galois.getStringExtra("projectDataHandler"));
        assertEquals("RSCapture-atrium", opened.getProjectId());
        assertEquals(4, opened.getDevice_type());
        Robolectric.buildActivity(GaloisShootActivity.class, galois).setup();

        StartedApp.tap(app.card("Porch").findViewById(R.id.contentView));
        Intent pan = app.nextStarted();
        assertEquals(PanShootActivity.class.getName(), pan.getComponent().getClassName());
        assertEquals("RSCapture-porch", ((ProjectModel) pan.getSerializableExtra("projectModel")).getProjectId());
    }

    /** A project as the shoot page leaves it on the phone after its first scan: its model and the scan's folder. */
    public static void newProject(String id, String name, int deviceType) throws Exception {
        ProjectModel project = new ProjectModel();
        project.setProjectId(id);
        project.setProjectName(name);
        project.setDevice_type(deviceType);
        project.setNew(true);
        project.setCreateTime(String.valueOf(System.currentTimeMillis()));
        project.setModifyTime(project.getCreateTime());
        project.setIdentity(UserCenter.INSTANCE.getIdentity());
        ScanModel scan = new ScanModel();
        scan.setScanId("scan-1");
        project.getScanModels().add(scan);
        try (FileOutputStream image = new FileOutputStream(new File(ProjectFileManager.INSTANCE.getScanDir(id, "scan-1"), "panoImage.jpg"))) {
            image.write(new byte[1024]);
        }
        ProjectDataManager.Companion.saveProject("test", project, false);
    }
}
