/*
 * Java handle for a native camera-preview renderer. The no-arg constructor creates the native
 * object and wraps its pointer. nativeInit passes a HybridRender, the view size, the orientation,
 * a texture model and a back-camera flag. nativeRender takes a HybridRender and returns a long.
 */
package com.melsatra.arvbmg.camerapreview;

import com.melsatra.arvbmg.render.rendermodel.BMGNativeObjectRef;
import com.melsatra.graphicpath.render.HybridRender;
import com.melsatra.graphicpath.render.rendermodel.RenderModel;

public class CameraLiveRender extends BMGNativeObjectRef {
    public CameraLiveRender() {
        this(createNativeWrap());
        setRequireFreeManually();
    }

    private static native long createNativeWrap();

    protected CameraLiveRender(long nativePtr) {
        super(nativePtr, "CameraLiveRender");
    }

    /**
     * 初始化相机画面render
     */
    public native void nativeInit(HybridRender hybridRender,
                                  int viewWidth,
                                  int viewHeight,
                                  int orientation,
                                  RenderModel texture,
                                  boolean isBack);

    public native long nativeRender(HybridRender hybridRender);
}
