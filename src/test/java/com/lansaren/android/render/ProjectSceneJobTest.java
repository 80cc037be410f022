/*
 * Two tests drive RenderViewModel with a started app. The first writes a three-point ASCII PLY at
 * the scan's temp PLY path and lets setDisplayType build the display data. It hands the resulting
 * clouds to a PointCloudEditorView and checks that the editor's World holds the cloud, and that
 * once marked visible the cloud loads all three points. The second adds a scored phone scan in
 * display mode and checks that its first point marker hides when the operate mode switches to
 * editor.
 */
package com.lansaren.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.module.ModuleScope;
import com.lansaren.android.pointcloudeditor.PointCloudEditorView;
import com.lansaren.android.pointcloudeditor.models.OperateMode;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.render.framework.World;
import com.lansaren.android.render.objects.PointCloudObject;
import com.lansaren.dimensionplus.StartedApp;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The project renderer builds its scene from a project: a scan whose PLY is on disk becomes a point cloud in the editor's World. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectSceneJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aScanWithItsPlyOnDiskBecomesAPointCloudInTheWorld() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-render-1");
        ScanModel scan = new ScanModel();
        scan.setScanId("scan-1");
        project.getScanModels().add(scan);
        // cloud.path is compared with this file's absolute path below, so the PLY must sit exactly
        // where getTempPlyFile puts it for this project and scan id.
        File ply = ProjectFileManager.INSTANCE.getTempPlyFile("p-render-1", "scan-1");
        try (FileWriter writer = new FileWriter(ply)) {
            // The header declares 3 vertices, each with x, y and z floats and red, green and blue
            // bytes; the three body lines match it, giving the vertexCount of 3 expected at the
            // end.
            writer.write("ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nproperty float y\nproperty float z\n"
                    + "property uchar red\nproperty uchar green\nproperty uchar blue\nend_header\n"
                    + "1.0 0.5 -2.0 255 0 0\n-3.0 2.0 4.0 0 255 0\n0.25 7.5 1.0 0 0 255\n");
        }

        RenderViewModel renderViewModel = new RenderViewModel(new ModuleScope(app.app));
        renderViewModel.setDisplayType(DeviceType.PAN, project);
        // Runs every task queued on the main looper, so any display data delivered through it is
        // in place before getValue is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<PointCloudObject> clouds = renderViewModel.getDisplayData().getValue();
        assertEquals(1, clouds.size());
        PointCloudObject cloud = clouds.get(0);
        assertEquals("scan-1", cloud.getScanId());
        assertEquals(ply.getAbsolutePath(), cloud.path);

        PointCloudEditorView editor = new PointCloudEditorView(app.app, null);
        editor.updateDisplayData(clouds);
        // The World is read by field name through ReflectionHelpers, so renaming the editor's
        // world field breaks this line at run time.
        World world = ReflectionHelpers.getField(editor, "world");
        assertTrue("the World holds the scan's cloud", world.getObjectSet().contains(cloud));

        // A frame (GL is a host part) marks the clouds on screen; the cloud then reads its PLY.
        world.updateCloudVisibility(cloud, 1);
        // plyData is tested for null before vertexCount, so a poll made before the read sets it
        // does not throw; waitUntil's boolean result feeds the assertion.
        assertTrue("the cloud holds the scan's 3 points",
                StartedApp.waitUntil(() -> cloud.plyData != null && cloud.plyData.vertexCount == 3));
    }

    @Test
    public void aPhoneScansScoreStarsHideWhenTheEditorOpens() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-render-3");
        ScanModel scan = new ScanModel();
        scan.setScanId("scan-1");
        scan.setScore(85f);
        project.getScanModels().add(scan);
        RenderViewModel renderViewModel = new RenderViewModel(new ModuleScope(app.app));
        renderViewModel.setDisplayType(DeviceType.PHONE, project);
        // The display mode is set before the scan is added, so the scan's markers start out in
        // display mode.
        renderViewModel.setOperateMode(OperateMode.DISPLAY);
        shadowOf(Looper.getMainLooper()).idle();

        renderViewModel.onAddScan(DeviceType.PHONE, scan);
        PointCloudObject cloud = renderViewModel.getDisplayData().getValue().get(0);
        assertTrue("the scan shows its score's stars", cloud.pointMarkers.get(0).isVisible());
        renderViewModel.setOperateMode(OperateMode.EDITOR);
        // There is no looper idle between the mode change and this read, and the same marker
        // object is checked again, so setOperateMode must change the existing markers' visibility
        // at once.
        assertFalse("the stars hide as the editor opens", cloud.pointMarkers.get(0).isVisible());
    }
}
