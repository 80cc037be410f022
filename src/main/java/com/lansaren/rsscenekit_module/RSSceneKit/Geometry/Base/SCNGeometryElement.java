/*
 * Enumerates four primitive kinds for geometry elements: triangles, triangle strips, lines and
 * points.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry.Base;

public class SCNGeometryElement {
    public enum SCNGeometryPrimitiveType{
        SCNGeometryPrimitiveTypeTriangles,
        SCNGeometryPrimitiveTypeTriangleStrip,
        SCNGeometryPrimitiveTypeLine,
        SCNGeometryPrimitiveTypePoint
    }
}
