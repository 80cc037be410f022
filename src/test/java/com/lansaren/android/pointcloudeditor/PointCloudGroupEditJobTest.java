/*
 * Builds a Pan project of two scans, lets RenderViewModel turn it into point-cloud objects, and
 * loads them into a PointCloudEditorView whose private world is read by reflection.
 * selectPartOfNodes takes the chosen clouds out of the world's object set and puts one group node
 * in its secondary set; finishGroupEdit undoes that and returns the scans whose transforms
 * changed. The second test checks that grouping and finishing with no visible floor leave both
 * clouds' world transforms as they were.
 */
package com.lansaren.android.pointcloudeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.module.ModuleScope;
import com.lansaren.android.render.RenderViewModel;
import com.lansaren.android.render.framework.World;
import com.lansaren.android.render.objects.PointCloudObject;
import com.lansaren.dimensionplus.StartedApp;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The point-cloud editor groups two scans of a project for a joint edit, then gives them back to the scene. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PointCloudGroupEditJobTest {
    /**
     * Set by each test; tearDown stops it, so no app outlives its test.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void groupsTwoScansAndReleasesThemOnFinish() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-edit-1");
        // Only the scan ids are set; they are the keys the editor's group selection matches later.
        for (String id : new String[] {"scan-1", "scan-2"}) {
            ScanModel scan = new ScanModel();
            scan.setScanId(id);
            project.getScanModels().add(scan);
        }
        RenderViewModel renderViewModel = new RenderViewModel(new ModuleScope(app.app));
        renderViewModel.setDisplayType(DeviceType.PAN, project);
        // Idled so that the display data posted by setDisplayType is in place before getValue
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        List<PointCloudObject> clouds = renderViewModel.getDisplayData().getValue();
        PointCloudEditorView editor = new PointCloudEditorView(app.app, null);
        editor.updateDisplayData(clouds);
        // The world holds the scene's object set and, during a group edit, the secondary set with
        // the group node.
        World world = ReflectionHelpers.getField(editor, "world");

        HashSet<String> group = new HashSet<>();
        group.add("scan-1");
        group.add("scan-2");
        // Both ids name loaded clouds, so the call reports that a group was made.
        assertTrue(editor.selectPartOfNodes(group));
        assertEquals("one group node holds the scans", 1, world.getSecondaryObjectSet().size());
        assertFalse(world.getObjectSet().contains(clouds.get(0)));
        assertFalse(world.getObjectSet().contains(clouds.get(1)));

        // Nothing is moved between selecting and finishing, so the returned map of changed scans
        // is empty.
        Map<String, Float[]> changed = editor.finishGroupEdit();
        assertTrue("nothing was moved", changed.isEmpty());
        assertTrue(world.getSecondaryObjectSet().isEmpty());
        assertTrue("both scans are back in the scene", world.getObjectSet().containsAll(clouds));
    }

    @Test
    public void groupingWithNoVisibleFloorKeepsTheScansInPlace() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-edit-2");
        for (String id : new String[] {"scan-1", "scan-2"}) {
            ScanModel scan = new ScanModel();
            scan.setScanId(id);
            project.getScanModels().add(scan);
        }
        RenderViewModel renderViewModel = new RenderViewModel(new ModuleScope(app.app));
        renderViewModel.setDisplayType(DeviceType.PAN, project);
        shadowOf(Looper.getMainLooper()).idle();
        List<PointCloudObject> clouds = renderViewModel.getDisplayData().getValue();
        PointCloudEditorView editor = new PointCloudEditorView(app.app, null);
        editor.updateDisplayData(clouds);
        // Cloned so that the comparison uses the values from before the edit, whichever array the
        // getter hands out.
        float[] before0 = clouds.get(0).getWorldTransform().clone();
        float[] before1 = clouds.get(1).getWorldTransform().clone();

        // No floor has been set visible, so no grouped cloud counts towards the group's centre.
        HashSet<String> group = new HashSet<>();
        group.add("scan-1");
        group.add("scan-2");
        assertTrue(editor.selectPartOfNodes(group));
        editor.finishGroupEdit();

        // Compared element by element within 1e-4, so float rounding in the group's transforms
        // does not fail the check.
        assertArrayEquals("scan-1 keeps its place", before0, clouds.get(0).getWorldTransform(), 1e-4f);
        assertArrayEquals("scan-2 keeps its place", before1, clouds.get(1).getWorldTransform(), 1e-4f);
    }
}
