/*
 * Declares three native routines for clipping, resizing and converting files; the static block
 * loads native-lib when the class first initializes, so calls need it present.
 */
package com.lansaren.dimensionplus.jni;

public class JNIHelper {
    static {
        System.loadLibrary("native-lib");
    }
    /**
     * 裁切文件
     */
    public static native void clip(String matIn, String matOut);
    public static native void resize(String matIn, String matOut, int row, int col);

    public static native void pgm2Ply(String matIn, String panoImgIn, String matOut,
            String fileType, boolean needZip, int width, int height);

}
