/*
 * Wraps the native poincarecloseup library, which is loaded when the class initializes;
 * generate_depth_of_closeup sends file paths, a mode and project info to native code and returns a
 * Boolean.
 */
package com.lansaren.android.poincarecloseup

class PoincareCloseup {

    companion object {
        init {
            System.loadLibrary("poincarecloseup")
        }
    }

    external fun generate_depth_of_closeup(
        tempDirectory: String,
        inputImagePath: String,
        inMaskPath: String,
        maskForAlign: String,
        resultPath: String,
        mode: Int,
        projectInfo: String
    ): Boolean
}
