package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

/**
 * 3d 物体抽象类
 */
public interface SCNAbstractGeometry {
}
