/*
 * Holds one pan-head command as axis, mode and angle (or speed) for PackageUtil to encode; the
 * AngleEntity constructor builds the mode 1 rotation entries that rotation groups send.
 */
package com.lansaren.android.device.pan.rs;

import com.lansaren.android.model.AngleEntity;
import com.lansaren.android.model.Axis;

public class ControlModel {
    public int angle;
    public int axis;
    public int mode;

    public ControlModel(AngleEntity angleEntity) {
        // Pitch maps to axis 1; every other axis, yaw included, maps to 0.
        this.axis = angleEntity.getAxis() == Axis.PITCH ? 1 : (angleEntity.getAxis() == Axis.YAW ? 0 : 0);
        this.mode = 1;
        this.angle = angleEntity.getAngle();
    }

    public ControlModel(int axis, int mode, int angle) {
        this.axis = axis;
        this.mode = mode;
        this.angle = angle;
    }
}
