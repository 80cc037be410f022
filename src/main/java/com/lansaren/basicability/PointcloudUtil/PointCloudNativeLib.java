/*
 * Declares the Java entry points into the PointcloudUtil native library, which does all the point
 * cloud, depth map and panorama work. The Java side only passes file paths and parameters, and
 * only one call returns a value, an int.
 */
package com.lansaren.basicability.PointcloudUtil;

public class PointCloudNativeLib {

    static {
        // The library loads in the static initializer, so it is in place before any native method
        // of this class can run; if it cannot be found, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("PointcloudUtil");
    }

    public static native void generateGaussianPano(String densepath, String panoName);

    /**
     * clip本地接口，用来切割点云数据
     */
    public static native void clip(String ply_file, String out_dir);

    /**
     * resize本地接口，用来改变点云数据大小
     */
    public static native void resize(String pgmpath, String dist, int width, int height);

    /**
     * reMapDepth本地接口，用来映射深度
     */
    public static native void reMapDepth(String pgmpath, String topngpath);

    /**
     * pgm2ply_galois_generatefromOther本地接口，用来生成点云空间
     */
    public static native int pgm2ply_galois_generatefromOther(String pgm_path, String otherFileDir, String picFileDirName);

    /**
     * pgm2Ply_galois本地接口, 用来生成ply点云文件模型
     */
    public static native void pgm2Ply_galois(String pgmName, String debugPath, String plyFileName, String rgbFileName,
                                             String panStartPath, String imuPath, String txtStreamPath,
                                             boolean shouldCreateFile, int interval, int pgmHeight, float maxDistDraw,
                                             boolean useRefinePic, String exifData, String depthData, String orientationData);

    /**
     * processMobilePhoto_new本地接口，用来处理手机拍照的结果
     */
    public static native void processMobilePhoto_new(String input_path, String depth_path);

}
