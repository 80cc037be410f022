/*
 * Declares static native entry points for panorama stitching, image resizing, fisheye conversion,
 * gimbal checks and scoring. All of them are backed by a library loaded once when the class
 * initialises.
 */
package com.lansaren.infrastructure.panorama;

public class PanoramaCreator {

    static {
        System.loadLibrary("panorama-lib");
    }

    /**
     * 创建全景图
     * @return 除了0 以外的都是错误 0 是正常情况
     */
    public native static int createPanorama(String dir,String output,int height,int width,int threadSize, boolean needSmallPano);

    /**
     * 调整输入图片的大小
     */
    public native static void resizePicture(String imgDirPath, String outputDirPath, int width, int height);

    /**
     * Panorama.getScore narrows this double to float.
     */
    public native static double getScore();

    /**
     * 检测云台安装姿态是否异常
     */
    public native static String gimbalAnomalyDetection(String root, String output);

    /**
     * 鱼眼图 --> 全景图
     **/
    public native static boolean fish2Pano(String inputPath, String outputPath, String parHeadPath, String parNormalPath);

    /**
     * 检测云台上下电机运动状态
     */
    public native static int getGimbalOperationStatus();
}
