/*
 * Binds one shared processor instance to a device id and drives native stitching for it through
 * the StitchProcessor library, owning that device's calibration and temporary directories and two
 * TaskExecutors. Setup flows from setupProcessor through an HZICameraInfoLoader callback into an
 * UnpackTask, and notifyDelegate routes results and progress to a weakly held delegate. Preview
 * correction, thumbnail stitching and full stitching are queued as tasks that reach this object's
 * private state through the static package helpers. Native contexts are loaded lazily on first use
 * and freed together in releaseAll.
 */
package com.velvilix.camera.photoprocessor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralelor.camera.library.processing.StitchProcessor;
import com.velvilix.camera.basic.helper.tools.HZFileTool;
import com.velvilix.camera.basic.helper.tools.ProgressThread;
import com.velvilix.camera.basic.helper.tools.TaskExecutor;
import com.velvilix.camera.basic.helper.tools.TimeoutMonitor;

import java.io.File;
import java.lang.ref.WeakReference;

public class HZPhotoProcessor {
    public static final int DEFAULT_PREVIEW_RESOLUTION_WIDTH = 500;
    public static final int DEFAULT_PREVIEW_RESOLUTION_HEIGHT = 676;
    public static final int DEFAULT_STITCHED_THUMBNAIL_RESOLUTION_WIDTH = 2000;
    /**
     * Set from outside through setTotalAvailableMemSize and read by StitchTask, which takes the
     * fast native stitch only when this is at least 2; until it is set it is 0, so fast mode falls
     * back to the normal stitch.
     */
    private static float totalAvailableMemSize;

    /**
     * Process-wide instance, replaced by switchToDevice under the class lock and cleared by
     * removeProcessorEnv.
     */
    private static HZPhotoProcessor sharedInstance;

    private StitchProcessor cameraLib;
    private TaskExecutor processorQueue;
    private TaskExecutor thumbnailQueue;
    private WeakReference<IProcessorDelegate> delegateRef;
    private ProgressThread workerThread;

    private HZICameraInfoLoader cameraInfoLoader;
    private String deviceId;
    private String setupKey;
    private String homeDir;
    private String calibrationPacketDir;
    private String stitchTmpDir;
    private String previewCalibDir;
    /**
     * Calibration size whose native stitch context is currently loaded, or null when none is;
     * applyStitchMode swaps it, and releaseStitchMode and releaseAll free it.
     */
    private CalibrationSize stitchMode = null;
    /**
     * Non-null exactly while previewCalibrated is true, since calibratePreview derives the flag
     * from it and releaseAll resets both together.
     */
    private StitchProcessor.PreviewSize calibrationInfo;
    /**
     * Becomes true only when initStitchPreview returns 0; until then initCalibration retries on
     * every call.
     */
    private boolean calibrationLoaded = false;
    private boolean previewCalibrated = false;
    /**
     * Blocks overlapping setups: set in setupProcessor, cleared by notifyDelegate on kSucceed or
     * kFailed, and cleared by releaseAll.
     */
    private boolean setupRunning = false;
    /**
     * Processor-wide switch; a StitchTask takes the fast path if either this flag or its own
     * fastMode is set.
     */
    private boolean fastMode = false;
    /**
     * Number of CalibrationTasks queued or running, capped at 3 by calibratePreview and
     * decremented by each task after delivery; both sides change it under this object's lock.
     */
    private int calibrationAttempts = 0;
    /**
     * Per-mode preview output widths from the native library, indexed by the mode a
     * PreviewStitchTask carries.
     */
    private int[] previewSizes;

    /**
     * Progress source handed to the ProgressThread, which polls unpack progress and forwards it as
     * kProgress events.
     */
    private ProgressThread.ProgressSource workerCallback;

    /**
     * Creates both executors up front: processorQueue runs unpacking, preview correction and full
     * stitches, while thumbnails use thumbnailQueue and so do not share a queue with them. No
     * other code creates these executors, so once releaseAll shuts them down this instance cannot
     * take work again.
     */
    private HZPhotoProcessor() {
        this.cameraLib = StitchProcessor.getInstance();
        String version = String.valueOf(this.cameraLib.getMosaicSdkVersion());
        String logStr = "============> Photo processor sdk version: " + version;
        if (this.processorQueue == null) {
            this.processorQueue = new TaskExecutor("HZPhotoProcessor");
        }
        if (this.thumbnailQueue == null) {
            this.thumbnailQueue = new TaskExecutor("HZThumbnailProcessor");
        }
        this.workerCallback = new ProcessorProgressAdapter(this);
    }

    /**
     * These static helpers expose private fields and methods to CalibrationTask,
     * PreviewStitchTask, ProcessorProgressAdapter and other package code, and add no checks of
     * their own.
     */
    public static String getDeviceId(HZPhotoProcessor processor) {
        return processor.deviceId;
    }

    public static String dirPathOf(HZPhotoProcessor processor, String path) {
        return processor.toDirPath(path);
    }

    public static int[] getPreviewSizes(HZPhotoProcessor processor) {
        return processor.previewSizes;
    }

    public static StitchProcessor.PreviewSize getCalibrationInfo(HZPhotoProcessor processor) {
        return processor.calibrationInfo;
    }

    /**
     * Returns the count as it was before the decrement, and takes the same lock calibratePreview
     * uses when incrementing.
     */
    public static int decrementCalibrationAttempts(HZPhotoProcessor processor) {
        synchronized (processor) {
            return processor.calibrationAttempts--;
        }
    }

    /**
     * Does nothing if a thread is already held, so repeated calls reuse the running one.
     */
    public static void startWorkerThread(HZPhotoProcessor processor) {
        if (processor.workerThread == null) {
            processor.workerThread = new ProgressThread(processor.workerCallback);
            processor.workerThread.start();
        }
    }

    public static String getHomeDir(HZPhotoProcessor processor) {
        return processor.homeDir;
    }

    public static String getCalibrationPacketDir(HZPhotoProcessor processor) {
        return processor.calibrationPacketDir;
    }

    public static String getPreviewCalibDir(HZPhotoProcessor processor) {
        return processor.previewCalibDir;
    }

    public static StitchProcessor getCameraLib(HZPhotoProcessor processor) {
        return processor.cameraLib;
    }

    public static String getSetupKey(HZPhotoProcessor processor) {
        return processor.setupKey;
    }

    /**
     * Requests a stop and drops the reference immediately, so a later startWorkerThread creates a
     * fresh thread.
     */
    public static void stopWorkerThread(HZPhotoProcessor processor) {
        if (processor.workerThread != null) {
            processor.workerThread.requestStop();
            processor.workerThread = null;
        }
    }

    public static String getStitchTmpDir(HZPhotoProcessor processor) {
        return processor.stitchTmpDir;
    }

    public static boolean isFastMode(HZPhotoProcessor processor) {
        return processor.fastMode;
    }

    public static void dispatchSetupResult(HZPhotoProcessor processor, SetupState state, String deviceId,
                                           int errorCode, String path, int progress) {
        processor.notifyDelegate(state, deviceId, errorCode, path, progress);
    }

    public static String getModeSuffixOf(HZPhotoProcessor processor, CalibrationSize stitchMode) {
        return processor.toModeSuffix(stitchMode);
    }

    public static String firstImagePathOf(HZPhotoProcessor processor, String sourceDir) {
        return processor.findFirstImagePath(sourceDir);
    }

    public static String caliDirOf(HZPhotoProcessor processor, String dir, CalibrationSize size) {
        return processor.buildCaliDir(dir, size);
    }

    public static void setTotalAvailableMemSize(float memSize) {
        totalAvailableMemSize = memSize;
    }

    public static float getTotalAvailableMemSize() {
        return totalAvailableMemSize;
    }

    public static HZPhotoProcessor sharedProcessor() {
        return HZPhotoProcessor.sharedInstance;
    }

    /**
     * Reuses the shared instance when its id matches. A bound instance with another id is released
     * and replaced by a new one, while an existing but unbound instance is kept and bound here. An
     * empty id returns null and leaves the shared instance alone.
     */
    public static HZPhotoProcessor switchToDevice(String processorPath, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        synchronized (HZPhotoProcessor.class) {

            if (HZPhotoProcessor.sharedInstance != null) {
                if (HZPhotoProcessor.sharedInstance.deviceId != null &&
                        HZPhotoProcessor.sharedInstance.deviceId.equals(deviceId)) {
                    return HZPhotoProcessor.sharedInstance;
                }
            }

            if (HZPhotoProcessor.sharedInstance != null &&
                    HZPhotoProcessor.sharedInstance.deviceId != null) {
                HZPhotoProcessor.sharedInstance.releaseAll();
                HZPhotoProcessor.sharedInstance = null;
            }

            if (HZPhotoProcessor.sharedInstance == null) {
                HZPhotoProcessor.sharedInstance = new HZPhotoProcessor();
            }

            // The instance reaching this point is either new or still unbound, so bindDevice's
            // different-device check cannot throw here; the catch only satisfies the checked
            // exception.
            try {
                HZPhotoProcessor.sharedInstance.bindDevice(processorPath, deviceId);
            } catch (HZPhotoProcessorException e) {
            }

            return HZPhotoProcessor.sharedInstance;
        }
    }

    /**
     * Releases the shared instance if it is bound to this id, then deletes processorPath joined
     * with deviceId, the same path bindDevice used as homeDir, and returns the delete result. The
     * shared stitch temp directory is left in place.
     */
    public static boolean removeProcessorEnv(String processorPath, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }

        if (HZPhotoProcessor.sharedInstance != null &&
                deviceId.equals(HZPhotoProcessor.sharedInstance.deviceId)) {
            HZPhotoProcessor.sharedInstance.releaseAll();
            HZPhotoProcessor.sharedInstance = null;
        }

        String dirPath = HZFileTool.appendPath(processorPath, deviceId);

        return HZFileTool.deleteDirectory(dirPath);
    }

    public String deviceId() {
        return this.deviceId;
    }

    public void setCameraInfoLoader(HZICameraInfoLoader loader) {
        this.cameraInfoLoader = loader;
    }

    /**
     * Passes the flag straight to the native setStitchMode; nothing in this class reads it back.
     */
    public void needGYROCalibrate(boolean flag) {
        this.cameraLib.setStitchMode(flag);
    }

    /**
     * Passes the flag straight to the native setPreviewMode.
     */
    public void needRemovePurpleEdge(boolean flag) {
        this.cameraLib.setPreviewMode(flag);
    }

    public boolean addLogoForPanoramaImage(String path, String ssid, String deviceId) {
        return HZPanoLogoProcessor.sharedProcessor().addLogoForPanoramaImage(path, ssid, deviceId);
    }

    public boolean transferLogo(String path, String deviceId) {
        return HZPanoLogoProcessor.sharedProcessor().transferLogo(path, deviceId);
    }

    public void turnOnFastMode() {
        this.fastMode = true;
    }

    public void turnOffFastMode() {
        this.fastMode = false;
    }

    /**
     * Starts an asynchronous setup for the bound device. A non-null delegate replaces the stored
     * weak reference even when the call is then rejected, so that caller receives the
     * kAlreadyStart event with code 3008. setCameraInfoLoader must have been called first, because
     * the loader is used here without a null check.
     */
    public synchronized void setupProcessor(String resolution, IProcessorDelegate delegate) {
        StringBuilder builder = new StringBuilder("Setup photo processor. [");
        builder.append(resolution).append("]");
        String logMsg = builder.toString();

        if (delegate != null) {
            this.delegateRef = new WeakReference<IProcessorDelegate>(delegate);
        }

        if (this.setupRunning) {
            notifyDelegate(
                    SetupState.kAlreadyStart,
                    this.deviceId,
                    3008,
                    null,
                    0
            );
            return;
        }
        // Set before any later return; the kFailed path clears it again through notifyDelegate, so
        // a failed setup can be retried.
        this.setupRunning = true;

        // Prepare calibration directories
        if (TextUtils.isEmpty(this.homeDir)) {
            // With no bound device there is no home directory, so directory preparation is skipped
            // and setup goes on to the resolution check.
            StringBuilder failedBuilder = new StringBuilder("Create ");
            failedBuilder.append("camera home failed. (").append(this.deviceId).append(")");
            String failedMsg = failedBuilder.toString();
        } else {
            File homeFile = new File(this.homeDir);

            // Clears what the device directory held from an earlier setup, then recreates the
            // k2000 and k8000 calibration directories and the preview calibration directory.
            if (homeFile.exists()) {
                HZFileTool.deleteDirectory(this.homeDir);
            }

            HZFileTool.createDirectory(
                    this.buildCaliDir(this.homeDir, CalibrationSize.k2000));
            HZFileTool.createDirectory(
                    this.buildCaliDir(this.homeDir, CalibrationSize.k8000));

            HZFileTool.createDirectory(this.previewCalibDir);
        }

        // Prepare camera info
        if (TextUtils.isEmpty(resolution)) {
            // A missing resolution fails with 3007, and because the state is kFailed,
            // notifyDelegate also clears setupRunning.
            this.notifyDelegate(
                    SetupState.kFailed, this.deviceId,
                    3007, null, 0);

            return;
        }

        // The resolution is kept as the setup key, and the loader fills calibrationPacketDir; its
        // result comes back through a CameraInfoCallback that holds this processor only weakly.
        this.setupKey = resolution;
        CameraInfoCallback callback = new CameraInfoCallback(this);
        this.cameraInfoLoader.loadCameraInfo(
                resolution, this.calibrationPacketDir, callback);
    }

    /**
     * Success hands off to an UnpackTask on processorQueue; the resolution and path arguments are
     * not passed to the task.
     */
    public void onLoadCameraInfoSucceed(String resolution, String path) {
        UnpackTask task = new UnpackTask(this);
        this.processorQueue.execute(task);
    }

    /**
     * Forwards the loader's error code as kFailed, which also clears setupRunning.
     */
    public void onLoadCameraInfoFailed(String resolution, int errorCode) {
        this.notifyDelegate(SetupState.kFailed, this.deviceId, errorCode, null, 0);
    }

    /**
     * Starts native preview correction from previewCalibDir on first use and keeps the returned
     * size for CalibrationTask. Returns false when correction cannot start or when 3 tasks are
     * already pending; otherwise it takes a slot and queues one task. With calibrationAttempts at
     * 3, a fourth frame is refused until a task finishes and the count drops to 2.
     */
    public boolean calibratePreview(byte[] imageBytes, IProcessorCalibrationResult result) {
        if (!this.previewCalibrated) {
            this.calibrationInfo = this.cameraLib.startCorrectPreview(this.previewCalibDir);
            this.previewCalibrated = (this.calibrationInfo != null);
        }

        if (!this.previewCalibrated) {
            return false;
        }

        // The check and the increment share one lock with decrementCalibrationAttempts, so
        // concurrent callers cannot push the count past 3.
        synchronized (this) {
            if (this.calibrationAttempts >= 3) {
                return false;
            }
            this.calibrationAttempts++;
        }

        CalibrationTask task = new CalibrationTask(this, imageBytes, result);
        this.processorQueue.execute(task);

        return true;
    }

    public boolean genPanoramaPhoto(@NonNull String path, @NonNull IProcessorStitchPhotoResult result) {
        return this.startStitch(path, result, CalibrationSize.k8000, false);
    }

    public boolean genPanoramaPhotoWithFastMode(String path, IProcessorStitchPhotoResult result) {
        return this.startStitch(path, result, CalibrationSize.k8000, true);
    }

    public boolean genPanoramaPhoto2k(String path, IProcessorStitchPhotoResult result) {
        return this.startStitch(path, result, CalibrationSize.k2000, false);
    }

    /**
     * The width argument becomes the task's mode, which PreviewStitchTask uses both as the index
     * into previewSizes and as the native stitch mode. Null bytes or a null callback return false
     * without queuing anything.
     */
    public boolean genThumbnail(byte[] imageBytes, int width, IProcessorStitchPreviewPhotoResult result) {
        if (imageBytes == null) {
            return false;
        }
        if (result == null) {
            return false;
        }

        PreviewStitchTask task = new PreviewStitchTask(this, width, result, imageBytes);
        this.thumbnailQueue.execute(task);

        return true;
    }

    /**
     * Validates the source directory on the caller's thread and reports any failure through both
     * the callback and the return value. A valid directory queues a StitchTask and registers it
     * with TimeoutMonitor. A null callback returns false with no report at all.
     */
    private boolean startStitch(String sourceDir,
                                IProcessorStitchPhotoResult result,
                                CalibrationSize stitchMode,
                                boolean fastMode) {
        if (result == null) {
            return false;
        }

        if (TextUtils.isEmpty(sourceDir)) {
            result.onStitchFailed(3012);
            return false;
        }

        File sourceFile = new File(sourceDir);
        boolean checkDir = sourceFile.exists() && sourceFile.isDirectory() &&
                sourceFile.canRead() && sourceFile.canRead();
        if (!checkDir) {
            result.onStitchFailed(3012);
            return false;
        }

        // The directory must hold exactly 1 or 4 entries; 0, 2 or 3 entries, or a failed listing,
        // give 3011. In the single-entry case StitchTask later renames the file to HE.jpg.
        File[] photos = sourceFile.listFiles();
        if (photos == null || (photos.length != 1 && photos.length != 4)) {
            result.onStitchFailed(3011);

            return false;
        }

        // The task is queued before it is added to the monitor, and its startTime stays 0 until it
        // starts running.
        StitchTask task = new StitchTask(sourceDir, stitchMode, result, fastMode);
        this.processorQueue.execute(task);
        TimeoutMonitor.getInstance().addEntry(task);

        return true;
    }

    /**
     * Frees each native context only if its own flag or mode shows it is loaded, and resets the
     * setup flag and calibration counter. It then stops the progress thread and shuts down and
     * nulls both executors, so switchToDevice must supply a fresh instance afterwards.
     */
    private void releaseAll() {
        if (this.stitchMode != null) {
            this.cameraLib.releaseStitch();
            this.stitchMode = null;
        }

        if (this.calibrationLoaded) {
            this.calibrationLoaded = false;
            this.cameraLib.releaseStitchPreview();
        }

        if (this.previewCalibrated) {
            this.previewCalibrated = false;
            this.calibrationInfo = null;
            this.cameraLib.releaseCorrectPreview();
            this.calibrationAttempts = 0;
        }

        this.setupRunning = false;

        if (this.workerThread != null) {
            this.workerThread.requestStop();
            this.workerThread = null;
        }

        if (this.processorQueue != null) {
            this.processorQueue.shutdown();
            this.processorQueue = null;
        }

        if (this.thumbnailQueue != null) {
            this.thumbnailQueue.shutdown();
            this.thumbnailQueue = null;
        }
    }

    /**
     * Binds only once: an empty id is ignored, the same id again is a no-op, and a different id
     * throws. On the first bind it derives homeDir from processorPath and the id, with packet and
     * preview calibration folders beneath it, and clears the stitch temp directory, which sits
     * under processorPath itself.
     */
    private void bindDevice(String processorPath, String deviceId)
            throws HZPhotoProcessorException {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        if (this.deviceId != null) {
            if (!this.deviceId.equals(deviceId)) {
                throw new HZPhotoProcessorException("Processor cannot bind to different devices.");
            }
            return;
        }

        this.deviceId = deviceId;

        this.homeDir = HZFileTool.appendPath(processorPath, this.deviceId);
        this.calibrationPacketDir = this.homeDir + "/cali_packet/";
        this.previewCalibDir = this.homeDir + "/cali_preview/";

        this.stitchTmpDir = HZFileTool.appendPath(
                processorPath, "/stitch_tmp/0/");
        HZFileTool.deleteDirectory(this.stitchTmpDir);
    }

    /**
     * Turns the size into a short tag: a multiple of 1000 is divided by 1000 and anything else by
     * 100, so 2500 gives 25 and the suffix _25k.
     */
    private String toModeSuffix(CalibrationSize stitchMode) {
        int size = stitchMode.getSize();
        // e.g. "_8k"
        String suffix = "_" + ((size % 1000 == 0) ? (size / 1000) : (size / 100)) + "k";

        return suffix;
    }

    /**
     * Trims the path and guarantees a trailing File.separator, so " /a/b " becomes "/a/b/"; a null
     * or empty path gives the empty string.
     */
    private String toDirPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        String result = path.trim();
        String sep = File.separator;

        if (!result.endsWith(sep)) {
            result = new StringBuilder(result).append(sep).toString();
        }

        return result;
    }

    /**
     * Appends the segment cali plus the mode suffix, such as cali_2k for a size of 2000, and then
     * a slash; a null size appends an empty segment before the slash.
     */
    private String buildCaliDir(String dir, CalibrationSize size) {
        String suffix = (size == null) ? "" : new StringBuilder("cali")
                .append(this.toModeSuffix(size)).toString();
        dir = HZFileTool.appendPath(dir, suffix);

        dir = dir + "/";

        return dir;
    }

    private void releaseStitchMode() {
        if (this.stitchMode != null) {
            this.cameraLib.releaseStitch();
            this.stitchMode = null;
        }
    }

    /**
     * Returns the path of the first entry listFiles reports, which can be any file or subfolder
     * because listing order is unspecified. Returns null for an empty, missing or unreadable
     * directory.
     */
    private String findFirstImagePath(String sourceDir) {
        if (TextUtils.isEmpty(sourceDir)) {
            return null;
        }

        String checkDir = sourceDir.trim();
        File sourceFile = new File(checkDir);
        boolean checkResult = sourceFile.exists() && sourceFile.isDirectory() && sourceFile.canRead();
        if (!checkResult) {
            return null;
        }

        File[] files = sourceFile.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }

        String firstImagePath = files[0].getPath();
        StringBuilder builder = new StringBuilder("First image name: ");
        builder.append(firstImagePath);
        String logMsg = builder.toString();


        return firstImagePath;
    }

    /**
     * Loads native preview stitching from previewCalibDir, where a return code of 0 means loaded.
     * previewSizes is refreshed on every unsuccessful attempt as well, and a failed load is
     * retried on the next call.
     */
    public static boolean initCalibration(HZPhotoProcessor processor) {
        if (!processor.calibrationLoaded) {
            processor.calibrationLoaded = processor.cameraLib.initStitchPreview(processor.previewCalibDir) == 0;
            processor.previewSizes = processor.cameraLib.getPreviewStitchWidths();
        }

        return processor.calibrationLoaded;
    }

    /**
     * Keeps at most one native stitch context: a different loaded mode is released first, then an
     * empty slot is filled by initStitch with the packet directory and the mode's calibration
     * directory. With k2000 loaded and k8000 requested, k2000 is released and initStitch runs on
     * the k8000 cali directory, while asking again for a loaded mode returns true at once. On
     * failure stitchMode stays null.
     */
    public static boolean applyStitchMode(HZPhotoProcessor processor, CalibrationSize mode) {
        if (processor.stitchMode != null) {
            if (processor.stitchMode != mode) {
                processor.releaseStitchMode();
            }
        }

        boolean succeed = true;
        if (processor.stitchMode == null) {
            String calibDir = processor.buildCaliDir(processor.homeDir, mode);
            if (processor.cameraLib.initStitch(processor.calibrationPacketDir, calibDir) != 0) {
                succeed = false;
            }

            if (succeed) {
                processor.stitchMode = mode;
            }
        }

        return succeed;
    }

    /**
     * kSucceed and kFailed end the running setup before the delegate is checked, so the flag is
     * cleared even when no delegate is registered or it has been collected. The delegate receives
     * the deviceId argument rather than the field, and events are dropped when the weak reference
     * is empty.
     */
    private void notifyDelegate(SetupState state, String deviceId,
                                int errorCode, String path, int progress) {
        StringBuilder logBuilder = new StringBuilder("Setup processor ");
        logBuilder.append("[").append(this.deviceId).append("] result: ");
        logBuilder.append(state);
        String logMsg = logBuilder.toString();

        if (state == SetupState.kSucceed || state == SetupState.kFailed) {
            this.setupRunning = false;
        }

        if (this.delegateRef == null) {
            return;
        }

        IProcessorDelegate delegate = this.delegateRef.get();
        if (delegate == null) {
            return;
        }

        switch (state) {
            case kStart:
                delegate.onProcessorSetupStart(deviceId);
                break;
            case kFailed:
                delegate.onProcessorSetupFailed(deviceId, errorCode);
                break;
            case kSucceed:
                delegate.onProcessorSetupSucceed(deviceId, path);
                break;
            case kProgress:
                delegate.onProcessorSetupProgress(deviceId, progress);
                break;
            case kAlreadyStart:
                delegate.onProcessorSetupAlreadyStart(deviceId);
                break;
            default:
                break;
        }
    }

    /**
     * Event kinds that notifyDelegate maps onto the matching IProcessorDelegate method.
     */
    public enum SetupState {
        kStart, kProgress, kSucceed, kFailed, kAlreadyStart
    }

    public interface IProcessorDelegate {
        public void onProcessorSetupStart(String deviceId);

        public void onProcessorSetupProgress(String deviceId, int percentage);

        public void onProcessorSetupSucceed(String deviceId, String homeDir);

        public void onProcessorSetupFailed(String deviceId, int errorCode);

        public void onProcessorSetupAlreadyStart(String deviceId);
    }

    public interface IProcessorCalibrationResult {
        void onPreviewCalibrated(byte[] imageBytes, int width, int height);
    }

    public interface IProcessorStitchPhotoResult {
        void onStitchProgress(int progress);

        void onStitchSucceed(String photoPath);

        void onStitchFailed(int errorCode);
    }

    public interface IProcessorStitchPreviewPhotoResult {

        void onPreviewPhotoStitched(byte[] imageBytes, int mode, int width);

        void onStitchPreviewPhotoFailed(int errorCode);
    }

    /**
     * Holds the processor through a WeakReference, so a loader that keeps this callback does not
     * keep the processor reachable. If the processor was null or has been collected, both
     * callbacks do nothing.
     */
    public static class CameraInfoCallback implements HZICameraInfoLoader.LoadedCallback {
        private WeakReference<HZPhotoProcessor> processorRef;

        public CameraInfoCallback(HZPhotoProcessor processor) {
            if (processor != null) {
                processorRef = new WeakReference<HZPhotoProcessor>(processor);
            }
        }

        @Override
        public void onLoadCameraInfoSucceed(String resolution, String path) {
            if (processorRef == null) {
                return;
            }

            HZPhotoProcessor processor = processorRef.get();
            if (processor != null) {
                processor.onLoadCameraInfoSucceed(resolution, path);
            }
        }

        @Override
        public void onLoadCameraInfoFailed(String resolution, int errorCode) {
            if (processorRef == null) {
                return;
            }

            HZPhotoProcessor processor = processorRef.get();
            if (processor != null) {
                processor.onLoadCameraInfoFailed(resolution, errorCode);
            }
        }
    }

    /**
     * Non-static inner task that works directly on the enclosing processor's fields to stitch one
     * source directory. TimeoutMonitor tracks it through startTime, getCount and reset.
     */
    public class StitchTask implements Runnable, TimeoutMonitor.MonitoredEntry {
        private long startTime = 0;
        private CalibrationSize stitchMode;
        private String sourceDir;
        private boolean fastMode;
        private boolean cancelled = false;
        private IProcessorStitchPhotoResult resultCallback;

        public StitchTask(String sourceDir, CalibrationSize stitchMode, IProcessorStitchPhotoResult resultCallback, boolean fastMode) {
            this.sourceDir = sourceDir;
            this.stitchMode = stitchMode;
            this.resultCallback = resultCallback;
            this.fastMode = fastMode;
        }

        /**
         * Reports 3006 and then drops the callback, so any later notifyResult or reportProgress
         * from the still-running stitch is ignored; it also detaches the native unpack callback.
         */
        @Override
        public void reset() {
            this.resultCallback.onStitchFailed(3006);
            this.resultCallback = null;
            HZPhotoProcessor.this.cameraLib.clearUnpackCallback();
        }

        @Override
        public long getStartTime() {
            return this.startTime;
        }

        @Override
        public int getCount() {
            return 120000;
        }

        @Override
        public void run() {
            this.stitch();
            // Not in a finally: a task that throws stays monitored, so the timeout still reports
            // 3006.
            TimeoutMonitor.getInstance().removeEntry(this);
        }

        /**
         * Copies the source photos into the temp directory, ensures the requested calibration mode
         * is loaded, runs the native stitch there, and copies the mosaic back beside the
         * originals. Each failing stage reports its own code: 3013 for the copy, 3001 for the mode
         * load, 3005 for temp directory access and 3004 for the native stitch.
         */
        private void stitch() {
            this.startTime = System.currentTimeMillis();
            // Leftovers from the previous stitch are wiped first, and every later step depends on
            // this delete succeeding.
            boolean isTransferSuccess = HZFileTool.deleteDirectory(HZPhotoProcessor.this.stitchTmpDir);
            if (isTransferSuccess) {
                isTransferSuccess = HZFileTool.copyFilesInDirectory(this.sourceDir, HZPhotoProcessor.this.stitchTmpDir);
                if (isTransferSuccess) {
                    File originPhotoDir = new File(HZPhotoProcessor.this.stitchTmpDir);
                    File[] files = originPhotoDir.listFiles();
                    // A single-photo source is renamed to HE.jpg inside the copy; a four-photo
                    // source keeps its file names.
                    if (files.length == 1) {
                        File originPhoto = files[0];
                        String newPhoto = HZPhotoProcessor.this.stitchTmpDir + "HE.jpg";
                        isTransferSuccess = originPhoto.renameTo(new File(newPhoto));
                    }
                }
            }

            if (!isTransferSuccess) {
                this.notifyResult(3013, null);
                return;
            }

            // Both paths get a trailing separator here so the file names below can be appended
            // directly.
            String photoCaptureDir = HZPhotoProcessor.this.toDirPath(this.sourceDir);
            String photoStoreDir = HZPhotoProcessor.this.toDirPath(HZPhotoProcessor.this.stitchTmpDir);

            // Start stitch
            if (!HZPhotoProcessor.applyStitchMode(HZPhotoProcessor.this, this.stitchMode)) {
                this.notifyResult(3001, null);
                return;
            }

            File destDirObj = new File(photoStoreDir);
            boolean checkState = destDirObj.exists() && destDirObj.isDirectory() && destDirObj.canRead() &&
                    destDirObj.canWrite();
            if (!checkState) {
                this.notifyResult(3005, null);
                return;
            }

            UnpackProgressForwarder callback = new UnpackProgressForwarder(this);
            int stitchState = -1;

            // The fast stitch needs both a fast-mode request, from the task or the processor, and
            // totalAvailableMemSize of at least 2; with fast mode on but 1.5 reported, the normal
            // path runs.
            if (fastMode || HZPhotoProcessor.this.fastMode) {
                if (getTotalAvailableMemSize() >= 2) {
                    stitchState = HZPhotoProcessor.this.cameraLib.stitchPicture(photoStoreDir, true, callback);
                } else {
                    stitchState = HZPhotoProcessor.this.cameraLib.stitchPicture(photoStoreDir, false, callback);
                }
            } else {
                stitchState = HZPhotoProcessor.this.cameraLib.stitchPicture(photoStoreDir, false, callback);
            }

            // A native result of 0 means mosaic.jpg was written in the temp directory. It is
            // copied to the source directory with the mode suffix, so with _8k a source
            // /photos/set1 gives /photos/set1/mosaic_8k.jpg. If that copy fails, the temp path is
            // reported instead, still as a success.
            if (stitchState == 0) {
                String completePhotoName = "mosaic.jpg";
                String completePhotoPath = photoStoreDir + completePhotoName;
                String photoSuffix = HZPhotoProcessor.getModeSuffixOf(HZPhotoProcessor.this, this.stitchMode);
                completePhotoName = "mosaic" + photoSuffix + ".jpg";
                String finalPhotoPath = photoCaptureDir + completePhotoName;

                // firstPhotoPath is not used
                String firstPhotoPath = HZPhotoProcessor.firstImagePathOf(HZPhotoProcessor.this, photoStoreDir);
                boolean moveSucceed = HZFileTool.fastCopyFileD(completePhotoPath, finalPhotoPath);

                if (!this.cancelled) {
                    if (moveSucceed) {
                        this.notifyResult(0, finalPhotoPath);
                    } else {
                        this.notifyResult(0, completePhotoPath);
                    }
                }

                StringBuilder logBuilder = new StringBuilder("Move file from: [");
                logBuilder.append(completePhotoPath).append("] to: [").append(finalPhotoPath);
                logBuilder.append("] result: ").append(moveSucceed);
                String logMsg = logBuilder.toString();
            } else {
                StringBuilder logBuilder = new StringBuilder("Stitch photo failed: ");
                logBuilder.append(stitchState);
                String logMsg = logBuilder.toString();

                if (!this.cancelled) {
                    this.notifyResult(3004, null);
                }
            }

            // Detaches this task's progress forwarder from the native library once the stitch has
            // finished.
            if (!this.cancelled) {
                HZPhotoProcessor.this.cameraLib.clearUnpackCallback();
            }
        }

        /**
         * An empty path means failure, so the code only matters in that case, and success is sent
         * as 0 with a path. The callback is read once into a local, so a concurrent reset that
         * nulls the field does not affect this call after the check.
         */
        private void notifyResult(int errorCode, String photoPath) {
            IProcessorStitchPhotoResult callback = this.resultCallback;
            if (callback == null) {
                return;
            }

            if (TextUtils.isEmpty(photoPath)) {
                callback.onStitchFailed(errorCode);
            } else {
                callback.onStitchSucceed(photoPath);
            }
        }

        /**
         * Forwards stitch progress to the caller; it has no effect once reset has cleared the
         * callback.
         */
        public void reportProgress(int progress) {
            IProcessorStitchPhotoResult callback = this.resultCallback;
            if (callback != null) {
                callback.onStitchProgress(progress);
            }
        }
    }
}
