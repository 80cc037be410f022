// Stand-in for the on-device depth model library (com.basicability.nativelib, native "localdepth"),
// which no registry serves and whose native library is not in this tree.
// Only the members AlgorithmBaseModule calls. Without the native runtime no model can be loaded:
// setUp never succeeds, so callers take their "depth model not set up" path (error -10000 / setup failed).
package com.basicability.nativelib.localdepth;

public final class DLocal {

    private DLocal() {
    }

    /** True once a model has been loaded; never, without the native runtime. */
    public static boolean isSetUp() {
        return false;
    }

    /** Loads the depth model from {@code modelDir}; returns whether it was loaded. */
    public static boolean setUp(String modelDir) {
        return false;
    }

    /** Writes depth and confidence maps for a panorama; returns false when no model is loaded. */
    public static boolean estimateDepth(String panoPath, String depthPath, String confidencePath) {
        return false;
    }

    /** Frees the loaded model; nothing to free without the native runtime. */
    public static void release() {
    }
}
