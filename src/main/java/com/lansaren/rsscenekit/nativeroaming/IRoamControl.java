package com.lansaren.rsscenekit.nativeroaming;

public interface IRoamControl {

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
