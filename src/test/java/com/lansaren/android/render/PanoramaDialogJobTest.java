/*
 * Writes a small JPEG into the started app's cache and opens the panorama preview dialog on its
 * path. It checks that the dialog's panorama container holds exactly one GLPhotoView, and that
 * this view's pending bitmap has the written picture's 64 by 32 size. It then taps the close view
 * and checks that the latest dialog is no longer showing; tearDown stops the app after the test.
 */
package com.lansaren.android.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.lansaren.android.render.panoview.GLPhotoView;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The panorama dialog shows a scan's panorama picture in its panorama view, and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PanoramaDialogJobTest {
    private StartedApp app;

    /**
     * Runs even when an assertion fails; the null check covers a test that threw before
     * StartedApp.start assigned app.
     */
    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void showsThePanoramaOfAScanAndCloses() throws Exception {
        app = StartedApp.start("Lobby");
        File pano = new File(app.app.getCacheDir(), "pano.jpg");
        try (FileOutputStream out = new FileOutputStream(pano)) {
            // Width and height differ, 64 by 32, so the size checks below can tell a swapped or
            // rescaled picture from the one written here.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        new PanoramaPreviewDialog(app.main).setPath(pano.getPath()).show2();
        View dialog = StartedApp.dialog();
        FrameLayout container = dialog.findViewById(R.id.viewPanoramaContainer);
        assertEquals(1, container.getChildCount());
        GLPhotoView photoView = (GLPhotoView) container.getChildAt(0);
        // The field is read by name through ReflectionHelpers, so renaming pendingBitmap in
        // GLPhotoView breaks this line at run time, not at compile time.
        Bitmap shown = ReflectionHelpers.getField(photoView, "pendingBitmap");
        assertNotNull("the panorama view holds the picture for its next frame", shown);
        assertEquals(64, shown.getWidth());
        assertEquals(32, shown.getHeight());

        StartedApp.tap(dialog.findViewById(R.id.ivClose));
        // getLatestDialog returns the most recently shown dialog, here the preview, so this
        // confirms the close tap dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
