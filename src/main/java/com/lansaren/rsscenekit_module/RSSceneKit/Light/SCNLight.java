/*
 * Plain data holder for one light: its kind, color (opaque black by default), intensity, range and
 * position, all as public mutable fields with no behaviour.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Light;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNColor;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

public class SCNLight {
    public enum LightType{
        none,
        ambient,
        directional,
        point,
        spot
    }

    public SCNColor color = new SCNColor(0, 0, 0, 1);
    public float intensity = 0;
    public LightType lightType;
    public float range = 0;
    public SCNVector3 position;
}
