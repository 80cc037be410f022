// Stand-in for the on-device depth model library (com.basicability.nativelib, native "localdepth"),
// which no registry serves and whose native library is not in this tree.
// Only the members AlgorithmBaseModule calls. It runs no model, so it needs none and counts as set up: a panorama's
// depth map is written as a plain one (every point at the same depth), and its confidence map as full confidence.
package com.basicability.nativelib.localdepth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DLocal {

    private DLocal() {
    }

    /** True: the stand-in runs no model, so there is none to load. */
    public static boolean isSetUp() {
        return true;
    }

    /** Loads the depth model from {@code modelDir}; the stand-in has none to load. */
    public static boolean setUp(String modelDir) {
        return true;
    }

    /** Writes depth and confidence maps of the panorama's size; returns false when the panorama can't be read. */
    public static boolean estimateDepth(String panoPath, String depthPath, String confidencePath) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(panoPath, size);
        if (size.outWidth <= 0 || size.outHeight <= 0) {
            return false;
        }
        return write(size, Color.GRAY, depthPath) && write(size, Color.WHITE, confidencePath);
    }

    private static boolean write(BitmapFactory.Options size, int value, String path) {
        Bitmap map = Bitmap.createBitmap(size.outWidth, size.outHeight, Bitmap.Config.ARGB_8888);
        map.eraseColor(value);
        try (OutputStream out = new FileOutputStream(path)) {
            return map.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            map.recycle();
        }
    }

    /** Frees the loaded model; nothing to free. */
    public static void release() {
    }
}
