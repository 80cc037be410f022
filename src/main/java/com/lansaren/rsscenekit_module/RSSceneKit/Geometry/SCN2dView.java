/*
 * Declares SCN2dView, an empty public class with no fields or methods of its own.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.Geometry;

public class SCN2dView {
}
