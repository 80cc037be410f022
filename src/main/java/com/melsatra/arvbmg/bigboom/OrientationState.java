/*
 * Mutable holder for a timestamped position and rect, both double arrays. The setters store the
 * caller's array references without copying, so later edits to those arrays show here. toString
 * prints the array contents.
 */
package com.melsatra.arvbmg.bigboom;

import java.util.Arrays;

public class OrientationState {
    public double[] position;
    public double[] rect;
    public long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    public void setRect(double[] rect) {
        this.rect = rect;
    }

    @Override
    public String toString() {
        return "OrientationState{" +
                "timestamp=" + timestamp +
                ", position=" + Arrays.toString(position) +
                ", rect=" + Arrays.toString(rect) +
                '}';
    }
}
