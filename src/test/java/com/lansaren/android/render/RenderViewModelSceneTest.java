/*
 * Points ProjectFileManager's proxy at a temporary folder and creates three scans with different
 * files: temp and origin, origin only, and none. It then checks the cloud paths that
 * RenderViewModel.setDisplayType gives them, in the order the scans were added. The real proxy is
 * kept in a field and restored after each test, so later tests see the usual root.
 */
package com.lansaren.android.render;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.module.ModuleScope;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.render.objects.PointCloudObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Which PLY of a scan the project scene loads: the edited temp.ply before the scanned origin.ply, else none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderViewModelSceneTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before the test body replaces the static proxy.
     */
    private final ProjectFileManager.Proxy proxy = ProjectFileManager.proxy;

    @After
    public void restore() {
        ProjectFileManager.proxy = proxy;
    }

    @Test
    public void eachScanGetsItsNewestPlyOrNone() throws Exception {
        // The method reference serves as the Proxy, so the PLY files created below land in the
        // JUnit temporary folder.
        ProjectFileManager.proxy = folder::getRoot;
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-1");
        for (String id : new String[] {"edited", "scanned", "missing"}) {
            ScanModel scan = new ScanModel();
            scan.setScanId(id);
            project.getScanModels().add(scan);
        }
        File editedTemp = ProjectFileManager.INSTANCE.getTempPlyFile("p-1", "edited");
        // Empty files are enough, since the test checks only which path each cloud receives.
        editedTemp.createNewFile();
        ProjectFileManager.INSTANCE.getOriginPlyFile("p-1", "edited").createNewFile();
        File scannedOrigin = ProjectFileManager.INSTANCE.getOriginPlyFile("p-1", "scanned");
        scannedOrigin.createNewFile();

        RenderViewModel model = new RenderViewModel(new ModuleScope(RuntimeEnvironment.getApplication()));
        model.setDisplayType(DeviceType.PAN, project);
        shadowOf(Looper.getMainLooper()).idle();

        List<PointCloudObject> clouds = model.getDisplayData().getValue();
        // Clouds follow scan order. "edited" has both files and gets its temp one, "scanned" has
        // only an origin file, and "missing" has neither.
        assertEquals(editedTemp.getAbsolutePath(), clouds.get(0).path);
        assertEquals(scannedOrigin.getAbsolutePath(), clouds.get(1).path);
        // A scan with no PLY on disk gets an empty path string, not null.
        assertEquals("", clouds.get(2).path);
    }
}
