/*
 * Wraps the native panorama routines in PanoramaCreator and keeps per-instance statistics about
 * stitching runs. createPanorama checks its paths and calls the native stitcher with the device's
 * processor count as thread size. It then updates the counters for elapsed time, attempts and
 * successes, which getSuccessRate and getAverageSuccessTime read. The other methods forward
 * straight to native calls. checkGimbalOperationStatus also turns the native integer code into an
 * enum.
 */
package com.lansaren.infrastructure.panorama;

import android.util.Size;

import java.io.File;

public class Panorama {
    private long totalTimeCost = 0;
    private int totalCount = 0;
    private int successCount = 0;
    private Size recommendSize = new Size(210, 280);
    private static final String TAG = "Panorama";

    public int createPanorama(String imageDir, String output, int width, int height, boolean needSmallPano) {
        // Bad input returns -1 before the native call, so such attempts never reach the
        // statistics.
        if (imageDir == null || output == null) {
            return -1;
        }
        File imgDirFile = new File(imageDir);
        if (!imgDirFile.exists()) {
            return -1;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int result = PanoramaCreator.createPanorama(imageDir, output, width, height, Runtime.getRuntime().availableProcessors(), needSmallPano);
        long currentTimeMillis1 = System.currentTimeMillis();
        // Time is added for every native run, failed ones included, but getAverageSuccessTime
        // divides only by successes.
        totalTimeCost += currentTimeMillis1 - currentTimeMillis;
        // Zero is the native success code; any other value counts as a failure.
        if (result == 0) {
            successCount++;
        }
        totalCount++;
        return result;
    }

    public boolean fish2pano(String inputPath, String outputPath, String parHeadPath, String parNormalPath){
        if (inputPath == null || outputPath == null
                || parHeadPath == null || parNormalPath == null) {
            return false;
        }
        return PanoramaCreator.fish2Pano(inputPath, outputPath, parHeadPath, parNormalPath);
    }

    public enum GimbalOperationStatus {
        RIGHT(0),
        UPPER_MOTOR_ERROR(1),      //上云台电机没运动
        LOWER_MOTOR_ERROR(2),      //下云台电机没运动
        PHONE_PLACEMENT_MISTAKE(3),  //放反了
        ;
        private int code;
        GimbalOperationStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public GimbalOperationStatus checkGimbalOperationStatus() {
        int gimbalOperationStatus = PanoramaCreator.getGimbalOperationStatus();
        switch (gimbalOperationStatus) {
            case 0:
                return GimbalOperationStatus.RIGHT;
            case 1:
                return GimbalOperationStatus.UPPER_MOTOR_ERROR;
            case 2:
                return GimbalOperationStatus.LOWER_MOTOR_ERROR;
            case 3:
                return GimbalOperationStatus.PHONE_PLACEMENT_MISTAKE;

        }
        // Codes outside 0 to 3 fall through and are reported as RIGHT.
        return GimbalOperationStatus.RIGHT;
    }

    public float getSuccessRate() {
        if (totalCount == 0) {
            return 0f;
        }
        // The cast comes before the division, so 2 successes in 3 attempts gives about 0.667
        // rather than 0.
        return (float) successCount / totalCount;
    }

    public long getAverageSuccessTime() {
        if (successCount == 0) {
            return 0;
        }
        // Integer division: 3 runs totalling 1000 ms with 2 successes gives 500.
        return totalTimeCost / successCount;
    }

    public long getTotalTimeCost() {
        return totalTimeCost;
    }

    public float getScore() {
        return (float) PanoramaCreator.getScore();
    }

    /***
     * 姿态异常检测
     */
    public String gimbalAnomalyDetection(String root, String output) {
        return PanoramaCreator.gimbalAnomalyDetection(root, output);
    }
}
