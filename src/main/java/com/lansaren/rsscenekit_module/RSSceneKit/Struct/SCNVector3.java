/*
 * A mutable x, y, z triple. The no-argument constructor leaves every component at 0, and toArray
 * and toString give components in x, y, z order.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Struct;

/**
 * A 3D vector or point.
 */
public class SCNVector3 {
    public float x;
    public float y;
    public float z;

    public SCNVector3() {
    }

    public SCNVector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float[] toArray() {
        return new float[]{x, y, z};
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
