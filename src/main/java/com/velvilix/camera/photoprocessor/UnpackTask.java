/*
 * Runnable that prepares calibration data for one HZPhotoProcessor: it dispatches kStart, starts
 * the worker thread, unpacks the 8k chart from the packet directory into the 8k and preview
 * directories, then derives the 2k tables from the 8k ones. Success needs both native codes to be
 * 0, and on either path the worker thread is stopped before the result is dispatched.
 */
package com.velvilix.camera.photoprocessor;

import com.velvilix.camera.basic.helper.tools.HZFileTool;

public class UnpackTask implements Runnable {
    public final HZPhotoProcessor processor;

    public UnpackTask(HZPhotoProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        HZPhotoProcessor.dispatchSetupResult(processor, HZPhotoProcessor.SetupState.kStart, HZPhotoProcessor.getDeviceId(processor), 0, null, 0);
        //StartWork
        HZPhotoProcessor.startWorkerThread(processor);

        String photo8kCaliDir = HZPhotoProcessor.caliDirOf(processor, HZPhotoProcessor.getHomeDir(processor), CalibrationSize.k8000);
        String photo2kCaliDir = HZPhotoProcessor.caliDirOf(processor, HZPhotoProcessor.getHomeDir(processor), CalibrationSize.k2000);
        // setupCode starts at 0, so if unpacking fails with, say, -1, the 2k step never runs and
        // the error text reads unpack: -1, setup: 0.
        int unpackCode, setupCode = 0;
        //unpack cali
        unpackCode = HZPhotoProcessor.getCameraLib(processor).unpackChart8k2k(HZPhotoProcessor.getCalibrationPacketDir(processor),
                photo8kCaliDir,
                HZPhotoProcessor.getPreviewCalibDir(processor),
                500,
                676,
                2000);

        if (unpackCode == 0) {
            //setup raw calibs
            setupCode = HZPhotoProcessor.getCameraLib(processor).unpackChart2k3k(photo8kCaliDir, photo2kCaliDir, CalibrationSize.k2000.getSize());
            if (setupCode == 0) {
                String message = "Unpack calibration table succeed. [" + HZPhotoProcessor.getDeviceId(processor) + " - " + HZPhotoProcessor.getSetupKey(processor) + "];";

                //Stop work thread.
                HZPhotoProcessor.stopWorkerThread(processor);
                HZPhotoProcessor.dispatchSetupResult(processor, HZPhotoProcessor.SetupState.kSucceed, HZPhotoProcessor.getDeviceId(processor), 0, HZPhotoProcessor.getSetupKey(processor), 0);
                // Raw files in the packet directory are deleted only after success, so a failed
                // run leaves them in place.
                HZFileTool.deleteFileWithExt(HZPhotoProcessor.getCalibrationPacketDir(processor), ".raw");
                return;
            }
        }

        String error = "Unpack calibration table failed. (unpack: " + unpackCode + ", setup: " + setupCode + ")";

        //Stop work thread.
        HZPhotoProcessor.stopWorkerThread(processor);
        // Failure reports code 3003 with a null setup key, whichever step failed.
        HZPhotoProcessor.dispatchSetupResult(processor, HZPhotoProcessor.SetupState.kFailed, HZPhotoProcessor.getDeviceId(processor), 3003, null, 0);
    }
}
