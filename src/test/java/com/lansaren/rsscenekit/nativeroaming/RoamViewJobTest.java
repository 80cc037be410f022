/*
 * Builds RoamView on Robolectric objects, with scans whose panorama and depth pictures are written
 * as blank PNG files, then inspects its SCNView scene through reflection. The first test gives two
 * scans and checks that the camera starts at scan a, that a's sphere carries a bitmap texture, and
 * that moving to scan b puts the camera at b's position. The second starts with an empty list,
 * supplies scans later through setScans, and looks for the touch plane node.
 */
package com.lansaren.rsscenekit.nativeroaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.lansaren.rsscenekit_module.RSSceneKit.SCNNode;
import com.lansaren.rsscenekit_module.RSSceneKit.SCNView;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Roaming between scan panoramas: the scene shows the first scan's panorama sphere, and the camera walks to another scan. */
@RunWith(RobolectricTestRunner.class)
public class RoamViewJobTest {
    /**
     * Each test gets its own directory for the picture files, and the files are deleted after it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String picture(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x32 bitmap, width twice the height, used as both the panorama and the
            // depth picture; its content does not matter here.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private RoamScanModel scan(String id, int index, float x, float z) throws Exception {
        // An identity rotation with x, 0, z at entries 12 to 14, where the translation sits in
        // this layout, matching the position passed alongside.
        SCNMatrix4 transform = new SCNMatrix4(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, 0, z, 1});
        // The final false leaves roaming allowed for the scan.
        return new RoamScanModel(id, index, new SCNVector3(x, 0f, z), transform,
                picture(id + "-pano.png", 64, 32), picture(id + "-depth.png", 64, 32), false);
    }

    @Test
    public void showsTheFirstScanAndWalksToAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RoamView roam = new RoamView(app);
        ArrayList<RoamScanModel> scans = new ArrayList<>();
        scans.add(scan("a", 0, 0f, 0f));
        scans.add(scan("b", 1, 3f, 1f));

        // The false argument turns depth occlusion off, so the depth pictures hide no icons in
        // this test.
        roam.setScanData(scans, false);
        // scnView is private, so the test reads it by field name; renaming the field breaks this
        // test.
        SCNView view = ReflectionHelpers.getField(roam, "scnView");
        SCNNode camera = view.getScene().cameraNode;
        // Scan a sits at x = 0, so a camera there shows that the first scan is the current one.
        assertEquals(0f, camera.getPosition().x, 0f);
        SCNNode shown = null;
        // Each panorama sphere is a child of worldNode named after its scan id; the loop keeps the
        // last match.
        for (SCNNode node : view.getScene().worldNode.getChildren()) {
            if ("a".equals(node.name)) {
                shown = node;
            }
        }
        assertNotNull("the scene holds scan a's panorama sphere", shown);
        // The material's value must be a decoded Bitmap, which shows that the PNG at a's path was
        // loaded.
        assertTrue(shown.geometry.getMaterial().getValidProperty().value instanceof Bitmap);

        // Scan b was placed at (3, 0, 1), so the camera must land at x 3 and z 1.
        roam.setCameraToScan("b");
        assertEquals(3f, camera.getPosition().x, 0f);
        assertEquals(1f, camera.getPosition().z, 0f);
    }

    @Test
    public void opensWithNoScansAndKeepsATouchPlaneForTapsOnceScansCome() throws Exception {
        RoamView roam = new RoamView(RuntimeEnvironment.getApplication());
        roam.setScanData(new ArrayList<>(), false);
        // With no scans, -1 stands for "no current scan".
        assertEquals(-1, roam.getCurrentIndex());

        ArrayList<RoamScanModel> scans = new ArrayList<>();
        scans.add(scan("a", 0, 0f, 0f));
        // Scans arrive after the first, empty setScanData, and the touch plane must exist once
        // they have come.
        roam.setScans(scans);
        SCNView view = ReflectionHelpers.getField(roam, "scnView");
        boolean touchPlane = false;
        for (SCNNode node : view.getScene().worldNode.getChildren()) {
            // The |= keeps the flag true once any child carries the name.
            touchPlane |= "touchPlaneNode".equals(node.name);
        }
        assertTrue("a tap between icons lands on the touch plane", touchPlane);
    }
}
