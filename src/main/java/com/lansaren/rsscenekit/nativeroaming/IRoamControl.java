package com.lansaren.rsscenekit.nativeroaming;

import java.util.ArrayList;

public interface IRoamControl {

    /**
     * The camera's field of view, or -1 when there is no camera.
     */
    float getCameraFov();

    /**
     * Releases the scene kit's shared resources.
     */
    void resetKit();

    void setCameraFov(float fov);

    /**
     * Moves the camera to the scan at this index.
     */
    void setCameraToScan(int index);

    /**
     * Moves the camera to the scan with this id.
     */
    void setCameraToScan(String scanID);

    void setOrientation(Orientation orientation);

    void onPause();

    void onResume();

    /**
     * The first call builds the scene with the occlusion mode; later calls replace the scans.
     */
    void setScanData(ArrayList<RoamScanModel> data, boolean occlusion);

    void setScans(ArrayList<RoamScanModel> data);

    /**
     * RoamGesture uses this to choose which drag mapping handles moves.
     */
    public static enum Orientation {
        HORIZONTAL_LEFT,
        HORIZONTAL_RIGHT,
        VERTICAL;

        private Orientation() {
        }
    }
}
