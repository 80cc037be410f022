package com.lansaren.rsscenekit_module.RSSceneKit.Struct;

/**
 * An RGBA color with components from 0 to 1.
 */
public class SCNColor {
    public float red;
    public float green;
    public float blue;
    public float alpha;

    public SCNColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Adds the other color component by component, in place.
     */
    public void add(SCNColor other) {
        red += other.red;
        green += other.green;
        blue += other.blue;
        alpha += other.alpha;
    }

    /**
     * The components in the order red, green, blue, alpha, as a vec4 uniform takes them.
     */
    public float[] toArray() {
        return new float[]{red, green, blue, alpha};
    }
}
