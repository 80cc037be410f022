/*
 * Three calibration sizes, each holding the integer (2000, 4000 or 8000) that getSize returns.
 */
package com.velvilix.camera.photoprocessor;

public enum CalibrationSize {
    k2000(2000),
    k4000(4000),
    k8000(8000);

    private final int size;

    CalibrationSize(int s) {
        size = s;
    }

    public int getSize() {
        return size;
    }
}
