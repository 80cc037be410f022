/*
 * Holds a mutable per-instance tag string set to "HZETool".
 */
package com.bralelor.camera.library.cameramanager;

public class ToolTagHolder {
    public String tag = "HZETool";
}
