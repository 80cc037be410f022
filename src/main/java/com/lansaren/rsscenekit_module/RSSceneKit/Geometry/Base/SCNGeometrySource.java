/*
 * Enumerates four semantics a geometry source can carry: vertex, normal, color and texcoord data.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry.Base;

public class SCNGeometrySource {
    public enum SCNGeometrySourceSemantic{
        SCNGeometrySourceSemanticVertex,
        SCNGeometrySourceSemanticNormal,
        SCNGeometrySourceSemanticColor,
        SCNGeometrySourceSemanticTexcoord
    }

}
