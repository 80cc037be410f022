/*
 * Wraps each native call of PointCloudNativeLib in a static method with Java-style names,
 * forwarding every argument unchanged and in the same position, so callers never touch the native
 * class directly. No state is kept and no path or value is checked here; ordering and validation
 * are left to the caller and the native code.
 */
package com.lansaren.basicability.PointcloudUtil;

public class PointCloudUtil {

    /**
     * clip本地接口，用来切割点云数据
     */
    public static void clip(String plyFileName, String panoDepthPanoFullPath) {
        PointCloudNativeLib.clip(plyFileName, panoDepthPanoFullPath);
    }

    /**
     * resize本地接口，用来改变点云数据大小
     */
    public static void resize(String inputPath, String tempPanoDepthFullPath, int preWidth, int correctHeight) {
        PointCloudNativeLib.resize(inputPath, tempPanoDepthFullPath, preWidth, correctHeight);
    }

    /**
     * reMapDepth本地接口，用来映射深度
     */
    public static void reMapDepth(String inputPath, String tempPngFullPath) {
        PointCloudNativeLib.reMapDepth(inputPath, tempPngFullPath);
    }

    /**
     * pgm2ply_galois_generatefromOther本地接口，用来生成点云空间
     */
    public static int pgm2plyGaloisGenerateFromOther(String depthFileName, String tempPath, String plyFileName) {
        // Passes back the native int unchanged; its meaning is defined only on the native side.
        return PointCloudNativeLib.pgm2ply_galois_generatefromOther(depthFileName, tempPath, plyFileName);
    }

    /**
     * Forwards both paths to the native panorama generator; no result comes back.
     */
    public static void generateGaussianPano(String dense, String panoFullPath) {
        PointCloudNativeLib.generateGaussianPano(dense, panoFullPath);
    }

    /**
     * pgm2Ply_galois本地接口, 用来生成ply点云文件模型
     */
    public static void pgm2PlyGalois(String depthFileName, String debugPath, String plyFileName, String rgbFileName,
                                     String panStartPath, String imuPath, String txtStreamPath,
                                     boolean useOldPlyGenerator, int interval, int depthPoint, float floatVal,
                                     boolean useOldPlyLessCut, String exifData, String orientationData,
                                     String depthData) {
        // Arguments go by position, so the native parameter names apply: useOldPlyGenerator fills
        // shouldCreateFile, depthPoint fills pgmHeight, floatVal fills maxDistDraw and
        // useOldPlyLessCut fills useRefinePic.
        PointCloudNativeLib.pgm2Ply_galois(depthFileName, debugPath, plyFileName, rgbFileName, panStartPath, imuPath,
                txtStreamPath, useOldPlyGenerator, interval, depthPoint, floatVal, useOldPlyLessCut, exifData,
                orientationData, depthData);
    }

    /**
     * processMobilePhoto_new本地接口，用来处理手机拍照的结果
     */
    public static void processMobilePhotoNew(String entryPath, String outPath) {
        PointCloudNativeLib.processMobilePhoto_new(entryPath, outPath);
    }
}
