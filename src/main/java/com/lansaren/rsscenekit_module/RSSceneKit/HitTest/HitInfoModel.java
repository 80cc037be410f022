/*
 * Carries one hit's intersection point and surface normal, as filled by performHitTest.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.HitTest;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

public class HitInfoModel {
    public SCNVector3 position;
    public SCNVector3 normal;
}
