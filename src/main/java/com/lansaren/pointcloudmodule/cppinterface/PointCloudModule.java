/*
 * Declares an empty class with no fields or methods.
 */
package com.lansaren.pointcloudmodule.cppinterface;

public class PointCloudModule {
}
