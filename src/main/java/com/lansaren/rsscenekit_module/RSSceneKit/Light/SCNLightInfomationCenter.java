/*
 * Holds a scene-wide ambient color, opaque white by default, beside one light reference.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Light;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNColor;

public class SCNLightInfomationCenter {
    public SCNColor ambientColor = new SCNColor(1, 1, 1, 1);
    public SCNLight light;
}
