/*
 * Starts the app and builds a Pan project whose one scan has a two-point PLY at its temp path. It
 * launches PanShootActivity with the project and a default PageConfig as intent extras. It then
 * checks that the frag_render slot holds a RenderFragment and that pcEditorView is on the page.
 * Finally it polls until the editor's World contains a PointCloudObject for scan-1; the landscape
 * qualifiers give the page a wide screen.
 */
package com.lansaren.android.render;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.module.pan.PanShootActivity;
import com.lansaren.android.pointcloudeditor.PointCloudEditorView;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.render.framework.World;
import com.lansaren.android.render.objects.PointCloudObject;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The Pan shoot page, opened as the capture module opens it for a Pan project, hosts the render view with the project's scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2000dp-h411dp-land")
public class ShootPageRenderJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void panShootPageHostsTheRenderViewOfTheProject() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-render-2");
        project.setDevice_type(3);
        ScanModel scan = new ScanModel();
        scan.setScanId("scan-1");
        project.getScanModels().add(scan);
        // RenderViewModelSceneTest shows the scene prefers a scan's temp PLY over its origin PLY,
        // so this is the file the page loads.
        try (FileWriter writer = new FileWriter(ProjectFileManager.INSTANCE.getTempPlyFile("p-render-2", "scan-1"))) {
            writer.write("ply\nformat ascii 1.0\nelement vertex 2\nproperty float x\nproperty float y\nproperty float z\n"
                    + "property uchar red\nproperty uchar green\nproperty uchar blue\nend_header\n"
                    + "1.0 0.5 -2.0 255 0 0\n-3.0 2.0 4.0 0 255 0\n");
        }

        // As the capture module opens it for a Pan project (PanModule.openShootPage: the page with the project and its page config).
        Intent opened = new Intent(app.app, PanShootActivity.class)
                .putExtra("projectModel", project).putExtra("pageConfig", new PageConfig());
        // Robolectric's setup runs the activity through create, start, resume and visible; the
        // idle that follows runs the work those steps queued on the main looper.
        PanShootActivity page = Robolectric.buildActivity(PanShootActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A false result means either that no fragment sits in frag_render or that it has another
        // type.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.frag_render) instanceof RenderFragment);
        PointCloudEditorView editor = page.findViewById(R.id.pcEditorView);
        assertNotNull("the render view is on the page", editor);
        // Read by field name through ReflectionHelpers, so renaming the editor's world field
        // breaks this line at run time.
        World world = ReflectionHelpers.getField(editor, "world");
        // The instanceof check skips any object in the set that is not a point cloud before its
        // scan id is compared.
        assertTrue("the World holds the project's scan", StartedApp.waitUntil(() -> world.getObjectSet().stream()
                .anyMatch(o -> o instanceof PointCloudObject && "scan-1".equals(((PointCloudObject) o).getScanId()))));
    }
}
