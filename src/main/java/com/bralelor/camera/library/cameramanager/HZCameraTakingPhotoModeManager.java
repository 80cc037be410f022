/*
 * Decides which taking-photo modes the app may use: allowedModes is the locally known set, and
 * supportedModes is its intersection with the modes the camera reports, both kept ascending.
 * Setting a mode first queries the supported modes, reusing the cached list when it has more than
 * one entry and otherwise fetching firmware info, with TakingPhotoModeSetter receiving the result.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.DeviceConnector;
import com.velvilix.camera.basic.helper.tools.ThreadSafeList;

import java.util.ArrayList;
import java.util.Collections;

public class HZCameraTakingPhotoModeManager {

    public static HZCameraTakingPhotoModeManager instance;

    public ArrayList<Integer> supportedModes = null;
    public ArrayList<Integer> allowedModes = null;

    /**
     * Copies HZNativeTakingPhotoMode.modeValues, giving [1, 2, 3, 4]; an empty or null array
     * leaves allowedModes empty, so filterSupportedModes then leaves supportedModes null.
     */
    public HZCameraTakingPhotoModeManager() {
        allowedModes = new ArrayList<Integer>();
        int[] predefined = HZFirmwareInfoModel.HZNativeTakingPhotoMode.modeValues;
        if (predefined != null && predefined.length > 0) {
            for (int value : predefined)
                allowedModes.add(value);
            // Ascending order
            Collections.sort(allowedModes);
        }
    }

    public static HZCameraTakingPhotoModeManager getInstance() {
        synchronized (HZCameraTakingPhotoModeManager.class) {
            if (instance == null) {
                instance = new HZCameraTakingPhotoModeManager();
            }
        }
        return instance;
    }

    public synchronized void clearSupportedModes() {
        if (supportedModes != null) {
            supportedModes.clear();
        }
        supportedModes = null;
    }

    // Keeps the reported modes that are also allowed locally, in ascending order
    public final synchronized void filterSupportedModes(final ThreadSafeList<Integer> modes) {

        // Any previous result is dropped first, so an early return below leaves supportedModes
        // null rather than stale.
        if (supportedModes != null) {
            supportedModes.clear();
            supportedModes = null;
        }

        if (allowedModes == null || allowedModes.size() <= 0) {
            return;
        }

        if (modes == null || modes.size() <= 0) {
            return;
        }

        // Sorting first keeps supportedModes ascending; reported [3, 1, 9] with allowed [1, 2, 3,
        // 4] gives [1, 3].
        ArrayList<Integer> ms = modes.copyItems();
        Collections.sort(ms);
        supportedModes = new ArrayList<Integer>();

        for (int m : ms) {
            if (allowedModes.contains(m)) {
                supportedModes.add(m);
            }
        }

    }

    public static interface ISupportedTakingPhotoModesResult {
        void onModesResult(ArrayList<Integer> supportedModes);
    }

    public void setTakingPhotoMode(final HZCameraStateModel.HZTakingPhotoMode mode,
                                   final HZICommandCommonResultCallback callback,
                                   final DeviceConnector cameraClient) {
        if (cameraClient == null) {
            callback.onFailure(HZCameraEvent.kSetTakingPhotoMode, 2002);
            return;
        }

        // The requested mode, callback and connector travel to the query result through
        // TakingPhotoModeSetter.
        queryTakingPhotoModes(new TakingPhotoModeSetter(this, mode, callback, cameraClient));
    }

    public void queryTakingPhotoModes(final ISupportedTakingPhotoModesResult result) {
        if (result == null) {
            return;
        }

        // A cache of a single mode is not reused; for example [1], which the seeding below
        // produces, triggers a fresh firmware query.
        if (supportedModes != null && supportedModes.size() > 1) {
            result.onModesResult(supportedModes);
            return;
        }

        final ThreadSafeList<Integer> tmp = new ThreadSafeList<Integer>();
        // Seeds the list with kNormal (1) so supportedModes holds [1] while the firmware query is
        // pending.
        tmp.add(HZCameraStateModel.HZTakingPhotoMode.kNormal.getValue());
        filterSupportedModes(tmp);//过滤器

        // Ask to get firmware info
        HZCameraConfigure.getInstance().fetchFirmwareInfo(new FirmwareModesUpdater(this, tmp, result));
    }
}
