/*
 * Checks two rules of RoamView with scans on the x/z ground plane whose pictures are single-colour
 * PNGs. One is findNearestIndex, which turns a point on the touch plane and a reach into a scan's
 * list position. The other is the occlusion pass that setScanData runs when its flag is true.
 * Every scan gets a blue panorama, and the colour of its depth map sets the depth that occlusion
 * reads. Icons are read from the private iconNodes node by reflection.
 */
package com.lansaren.rsscenekit.nativeroaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lansaren.rsscenekit_module.RSSceneKit.SCNNode;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Roaming rules: which scan icon a tap picks, and which icons the depth map of the current scan hides. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoamViewRulesTest {
    /**
     * Each test gets its own folder, and the picture files are removed after it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A 64x32 picture of one colour (a depth map's red channel is its depth). */
    private String picture(int color) throws Exception {
        // newFile() with no name picks a unique one, so many pictures can share the folder.
        File file = folder.newFile();
        // Native graphics mode keeps real pixels, so the erased colour survives compression and is
        // read back.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private RoamScanModel scan(String id, float x, float z, boolean disableRoam, int depth) throws Exception {
        SCNMatrix4 transform = new SCNMatrix4(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, 0, z, 1});
        // Every scan gets index 0, so the 2 that findNearestIndex returns is the scan's position
        // in the list.
        return new RoamScanModel(id, 0, new SCNVector3(x, 0f, z), transform, picture(Color.BLUE), picture(depth), disableRoam);
    }

    /**
     * Builds the view and loads the scans in one call; occlusion decides whether the depth maps
     * may hide icons.
     */
    private RoamView roam(boolean occlusion, RoamScanModel... scans) {
        RoamView roam = new RoamView(RuntimeEnvironment.getApplication());
        ArrayList<RoamScanModel> list = new ArrayList<>();
        for (RoamScanModel scan : scans) {
            list.add(scan);
        }
        roam.setScanData(list, occlusion);
        return roam;
    }

    @Test
    public void aTapPicksTheNearestRoamableIconWithinReach() throws Exception {
        RoamView roam = roam(false, scan("a", 0f, 0f, false, Color.BLACK), scan("b", 3f, 0f, true, Color.BLACK),
                scan("c", 6f, 0f, false, Color.BLACK));
        // Icons float 1.5 above their scans, on the touch plane. b is nearest but does not allow roaming.
        SCNVector3 tap = new SCNVector3(3.6f, 1.5f, 0f);
        // With reach 3, c lies 2.4 away (3.6 to 6 along x, same height). b, 0.6 away, is skipped
        // because roaming is disabled for it, and a, 3.6 away, lies beyond reach, so position 2 is
        // chosen.
        assertEquals(Integer.valueOf(2), roam.findNearestIndex(tap, 3.0));
        assertNull("c lies 2.4 away, beyond reach 2", roam.findNearestIndex(tap, 2.0));
    }

    @Test
    public void theDepthMapHidesIconsWhoseDepthDisagrees() throws Exception {
        // Red 102 reads as 102 / 255 * 13.1072 = 5.24 m.
        int depth = Color.rgb(102, 0, 0);
        // All three scans share the same depth picture, so only each icon's distance from the
        // current scan decides.
        RoamView roam = roam(true, scan("a", 0f, 0f, false, depth), scan("b", 3f, 4f, false, depth), scan("c", 0f, 1f, false, depth));
        // The current scan is a; b's icon is sqrt(3² + 4² + 1.5²) = 5.22 away, c's 1.80.
        List<SCNNode> icons = ((SCNNode) ReflectionHelpers.getField(roam, "iconNodes")).getChildren();
        // b's icon, 5.22 away against a depth of 5.24, agrees, so it stays fully visible and
        // enabled.
        assertEquals(1f, icons.get(1).opacity, 0f);
        assertTrue(icons.get(1).enabled);
        // c's icon, 1.80 away against 5.24, disagrees, so it is made transparent and disabled.
        assertEquals(0f, icons.get(2).opacity, 0f);
        assertFalse(icons.get(2).enabled);
    }
}
