package com.lansaren.rsscenekit_module.RSSceneKit.Struct;

/**
 * A rotation as the quaternion (x, y, z, w).
 */
public class SCNQuaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    public SCNQuaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * "x y z w" on one line.
     */
    @Override
    public String toString() {
        return x + " " + y + " " + z + " " + w;
    }
}
