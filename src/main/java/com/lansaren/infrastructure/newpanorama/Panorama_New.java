/*
 * Exposes two native calls, panorama creation and score, from a library loaded when the class
 * initialises.
 */
package com.lansaren.infrastructure.newpanorama;

public class Panorama_New {

    static {
        System.loadLibrary("basic_ablity-lib-panorama");
    }

    public static native void createPanorama(String imageDir, String output);
    public static native float getScore();

}
