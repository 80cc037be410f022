/*
 * Static bridge to native image routines, with every method static so no instance is needed.
 * initJNIlib loads native-lib, and this has to happen before any native method here is called, or
 * the call fails with UnsatisfiedLinkError. Besides the native declarations, the class keeps one
 * process-wide ProgressCallback slot that setUnpackProgressCallback fills and onUnpackProgress
 * reads.
 */
package com.velvilix.cpdemo;

import com.bralelor.camera.library.processing.ProgressCallback;

public class CommonJNIInterface {

    // for opencv test
    public static native void testopenCv();
    public static native void testOpticalFlow();

    public static native int methodGyroAntiCorrect(String strSrcPath, String strDstPath);
    public static native int methodGyroCorrect(String strSrcPath, String strDstPath, int iOutputType);

    public static native int methodSecond(String sGyroInfo,int type);
    public static native int methodFirst(String fileDirPath,int inputStichSize);
    public static native int methodMosaicDemo(String inputFileDir,int calibSize,int picWidth,int blend, int bUseThermal);
    public static native int methodGetImgGyroCorrectState(String sGyroInfo,int iGyroDataType);

    public static native int InitStitch(String strCalibDir, String strCommonCalibDir );
    public static native int StitchAPic(String strInputFile,int joptimization,int blend, int bUseThermal);
    public static native void ReleaseStitch();


    public static native int InitStitchPreview(String strCalibDir);
    public static native byte[] PreviewIMGStitch(byte[] src, int eCameraID);
    public static native void ReleaseStitchPreview();
    public static native void QueryFourWidthOfPreviewStitch(int []iFourWidth);
    public static native int JieYaChartProgress();

    public static native int InitCorrectPreview(String strCalibDir, int[] wid);
    public static native byte[] CorrectPreviewProcess(byte []input);
    public static native void ReleaseCorrectPreview();

    public static native int InputsdkVersion(String sdkVersion);
    public static native int InputappVersion(String appVersion);
    public static native void PreviewOutPutImgSetBlackColor();

    public static native int MosaicSDKVersion();
    public static native int QueryLogoPos(String strCalibDir, double []iPosInfo);
    public static native int ImageAddLogo(String strCalibDir, String bLogoMaskpath, String bLogoFilePath );
    public static native int GenBianXingLogoTu(String inputJpegFile, String sPeizhunxinFilePath, int blend, int bUseThermal);
    public static native int JieYaChart2k3k(String sCaliIMGPath, String sPeizhunxinFilePath,int blend);

    public static native int JieYaChart8K2K(String strCalibInputPath, String sPeizhunxinFilePath, String sGyroInfo, int width, int height,int type);
    public static native byte[] GetExifWithJsonFormat(String sCaliIMGPath,int type);
    // 进度回调
    private static ProgressCallback progressCallback;

    /**
     * System.loadLibrary maps the name to the platform file, libnative-lib.so on Android; repeated
     * calls with the same class loader do nothing more.
     */
    public static void initJNIlib()
    {
        System.loadLibrary("native-lib");
    }

    /**
     * Drops the progress code silently when no callback is registered; otherwise passes it through
     * unchanged on the calling thread.
     */
    public static void onUnpackProgress(int progressCode) {
        if (null != progressCallback) {
            progressCallback.onProgress(progressCode);
        }
    }

    /**
     * A single static slot shared by all callers: each registration replaces the previous one, and
     * passing null stops forwarding.
     */
    public static void setUnpackProgressCallback(ProgressCallback processCallback) {
        CommonJNIInterface.progressCallback = processCallback;
    }
}
