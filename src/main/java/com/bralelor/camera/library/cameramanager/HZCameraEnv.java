/*
 * Sets up the photo-processing environment and chooses which camera's calibration data is active.
 * initialize must run first: it keeps a weak reference to the application context that the other
 * helpers read, loads the native libraries and reports device memory to the processor. startSetup
 * checks free storage and starts the shared HZPhotoProcessor, whose callbacks are forwarded to one
 * IInitProgressDelegate and whose success records the device's current version. Camera switching
 * compares that current version with the latest version in CameraVersionStore to report that setup
 * is needed, that an update exists, or success.
 */
package com.bralelor.camera.library.cameramanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bralelor.camera.library.camerainfo.CameraInfoLoader;
import com.bralelor.camera.library.prefs.CameraVersionStore;
import com.bralelor.camera.library.processing.InputSdk;
import com.velvilix.camera.basic.helper.tools.HZFileTool;
import com.velvilix.camera.photoprocessor.HZPhotoProcessor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class HZCameraEnv implements HZPhotoProcessor.IProcessorDelegate {
    public interface IInitProgressDelegate {
        void onSetupFailed(int error);

        void onSetupSucceeded();

        void onSetupProgress(int progress);

        void onSetupStart();
    }

    public interface ISwitchCameraDelegate {
        void onSwitchFailed(String cameraId);

        void onNeedUpdate(String cameraId, boolean canUpdate);

        void onSwitchSucceeded(String cameraId);

    }

    public static HZCameraEnv instance = null;
    public static WeakReference<android.content.Context> appContext = null;

    public IInitProgressDelegate initProgressDelegate = null;

    /**
     * Converts bytes to decimal gigabytes truncated to two places: 2,345,678,901 bytes gives
     * 234.567 hundredths, cut to 234 and returned as 2.34. Inputs above about 21 petabytes clamp
     * at Integer.MAX_VALUE in the int cast.
     */
    public static float toGigabytes(long value) {
        int num = (int) (value / 1000000000.0 * 100);

        float returnValue = num / 100.0f;

        String infoMessage = "Available space: " + returnValue + ".";
        return returnValue;
    }

    /**
     * Returns null until initialize has stored a context, or after that context has been
     * collected.
     */
    public static String getAppDataDirectory() {
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null) {
                File dataDirectory = HZFileTool.getAppDataDirectory(context);
                return dataDirectory.getAbsolutePath();
            }
        }

        return null;
    }

    public static void switchCamera(String cameraId, ISwitchCameraDelegate delegate) {
        checkCameraVersion(cameraId, delegate);
    }

    public static void recordCameraVersion(String deviceId, String version) {
        saveCameraVersion(deviceId, version);
    }

    public static boolean hasValue(final String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Three outcomes: no current version stored for the camera means it was never set up
     * (onNeedUpdate with false); a current version differing from the latest means an update
     * exists (onNeedUpdate with true); otherwise the switch succeeds. If the context is gone or
     * cameraId is empty, neither lookup runs and onSwitchSucceeded is reported.
     */
    public static void checkCameraVersion(String cameraId, final ISwitchCameraDelegate delegate) {
        boolean requestSetup = false;
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null) {
                if (hasValue(cameraId)) {
                    CameraVersionStore versionStore = CameraVersionStore.getInstance(context);
                    String version = versionStore.getCurrentVersion(cameraId);
                    // Current version exists?
                    requestSetup = TextUtils.isEmpty(version);
                }
            }
        }

        if (requestSetup) {
            if (delegate != null) {
                String infoMessage = "Need setup camera: [" + cameraId + "].";
                delegate.onNeedUpdate(cameraId, false);
            }
        } else {
            boolean canUpdate = false;

            if (appContext != null) {
                Context context = appContext.get();
                if (context != null) {
                    if (hasValue(cameraId)) {
                        CameraVersionStore versionStore = CameraVersionStore.getInstance(context);
                        String currentVersion = versionStore.getCurrentVersion(cameraId);

                        String latestVersion = versionStore.getLatestVersion(cameraId);

                        String infoMessage = "Camera latest version: [" + latestVersion + "], current version: [" + currentVersion + "]";

                        // Plain string equality, so any difference in version text, not only a
                        // newer one, counts as updatable.
                        canUpdate = !currentVersion.equals(latestVersion);
                    }
                }
            }

            if (canUpdate) {
                if (delegate != null) {
                    String infoMessage = "Need update camera: [" + cameraId + "].";
                    delegate.onNeedUpdate(cameraId, true);
                }
            } else {
                if (delegate != null) {
                    String infoMessage = "Switch camera: [" + cameraId + "] succeed.";
                    delegate.onSwitchSucceeded(cameraId);
                }
            }
        }
    }

    /**
     * Empty versions are skipped here, so an existing latest version is not overwritten with an
     * empty one.
     */
    public static void saveCameraVersion(String deviceId, String version) {
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null) {
                if (!TextUtils.isEmpty(version)) {
                    CameraVersionStore store = CameraVersionStore.getInstance(context);
                    store.setLatestVersion(deviceId, version);
                }
            }
        }
    }

    /**
     * startSetup reads appContext directly, so it requires this method to have run first.
     */
    public static void initialize(Context context) {
        String messageText = "";
        messageText = messageText.concat("============> HZCameraSDK version: ");
        messageText = messageText.concat(getSdkVersion());

        if (context == null) {
            String message = "Setup camera needs a context, but receive null input.";
            throw new RuntimeException(message);
        }

        // Only the application context is kept, and weakly, so an Activity passed in is not
        // retained.
        appContext = new WeakReference<Context>(context.getApplicationContext());

        System.loadLibrary("HZCamera");
        System.loadLibrary("HZ_StitchVR_CORE");

        // The native side receives the SDK version prefixed with "A_", with version and build
        // joined by an underscore.
        InputSdk.getInstance().getSdkVersion(String.format(Locale.US, "A_%s", getSdkVersion()));

        // Called only for its side effect of creating the state observer singleton at startup.
        HZCameraStateObserver.getInstance();

        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memInfo);

        // Total device memory, not currently free memory, is handed to the processor in gigabytes.
        float totalAvailableMemSize = toGigabytes(memInfo.totalMem);
        HZPhotoProcessor.setTotalAvailableMemSize(totalAvailableMemSize);
    }

    public static HZCameraEnv getInstance() {
        synchronized (HZCameraEnv.class) {
            if (instance == null) {
                instance = new HZCameraEnv();
            }
        }

        return instance;
    }

    public static String getSdkVersion() {
        String version = "3.1.6";
        String appBuild = "84";
        return String.format(Locale.US, "%s_%s", version, appBuild);
    }

    /**
     * Setup proceeds only with more than 1.00 GB free after truncation: 1.009 GB becomes 1.00 and
     * fails with code 2003, as does a collected context, which leaves freeBytes at 0.
     */
    public void startSetup(IInitProgressDelegate delegate) {
        Context context = appContext.get();
        long freeBytes = 0;
        if (context != null) {
            File dataDirectory = Environment.getDataDirectory();
            StatFs stats = new StatFs(dataDirectory.getPath());

            long blockSize = stats.getBlockSizeLong();
            long availableBlocks = stats.getAvailableBlocksLong();

            freeBytes = availableBlocks * blockSize;
        }

        float freeSpace = toGigabytes(freeBytes);
        if (freeSpace > 1) {
            // The delegate is stored before setup starts because the processor reports through
            // this object's callbacks, which forward to it.
            setInitProgressDelegate(delegate);

            HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
            CameraVersionStore store = CameraVersionStore.getInstance(context);
            // The processor is set up at the latest version recorded for its device, which
            // saveCameraVersion writes from the firmware's calibration version.
            String currentVersion = store.getLatestVersion(processor.deviceId());
            CameraInfoLoader infoLoader = new CameraInfoLoader();
            processor.setCameraInfoLoader(infoLoader);
            processor.setupProcessor(currentVersion, this);
        } else {
            if (delegate != null) {
                delegate.onSetupFailed(2003);
            }
        }
    }

    public void setInitProgressDelegate(final IInitProgressDelegate delegate) {
        initProgressDelegate = delegate;
    }

    public void switchToCamera(String cameraId, ISwitchCameraDelegate delegate) {
        switchToCameraWithEdgeOption(cameraId, delegate, false);
    }

    /**
     * obsoleteParameter goes straight to needRemovePurpleEdge; switchToCamera always passes false.
     */
    public void switchToCameraWithEdgeOption(String cameraId, ISwitchCameraDelegate delegate, boolean obsoleteParameter) {
        // check camera ID
        boolean failed = TextUtils.isEmpty(cameraId);
        if (failed) {
            if (delegate != null) {
                String errorMsg = "Switch camera: [" + cameraId + "]  failed.";
                delegate.onSwitchFailed(cameraId);
            }
        } else {
            // The processor is switched before any version check, so it points at the new camera
            // even when the delegate later hears that setup or an update is needed.
            HZPhotoProcessor processor = HZPhotoProcessor.switchToDevice(getAppDataDirectory(), cameraId);
            processor.needRemovePurpleEdge(obsoleteParameter);

            // Do we have latest calibration table version already?
            String calibrationVersion = HZCameraConfigure.getInstance().getCalibrationVersion();
            // A calibration version exists only while firmware info from the connected camera is
            // cached; it is stored as the latest version before the comparison runs.
            boolean ready = !TextUtils.isEmpty(calibrationVersion);
            if (ready) {
                saveCameraVersion(cameraId, calibrationVersion);

                checkCameraVersion(cameraId, delegate);
            } else {
                // Fetch latest calibration table version
                HZCameraConfigure.getInstance().fetchCalibrationTable(new SwitchCameraCalibrationCallback(this, cameraId, delegate));
            }
        }
    }

    @Override
    public void onProcessorSetupAlreadyStart(String deviceName) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onSetupFailed(3008);
        }

        // Terminal events clear the delegate so later processor events do not reach a finished
        // caller; start and progress events keep it.
        initProgressDelegate = null;
    }

    @Override
    public void onProcessorSetupFailed(String deviceName, int error) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onSetupFailed(error);
        }

        initProgressDelegate = null;
    }

    @Override
    public void onProcessorSetupProgress(String deviceName, int progress) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onSetupProgress(progress);
        }
    }

    @Override
    public void onProcessorSetupStart(String deviceName) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onSetupStart();
        }
    }

    @Override
    public void onProcessorSetupSucceed(String deviceId, String version) {
        if (HZCameraEnv.appContext != null) {
            Context context = HZCameraEnv.appContext.get();
            if (context != null) {
                CameraVersionStore store = CameraVersionStore.getInstance(context);
                // Recording the current version here is what lets checkCameraVersion treat this
                // device as set up.
                store.setCurrentVersion(deviceId, version);
            }
        }

        if (initProgressDelegate != null) {
            initProgressDelegate.onSetupSucceeded();
        }

        initProgressDelegate = null;
    }
}
