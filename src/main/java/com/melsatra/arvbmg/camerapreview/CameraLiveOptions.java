/*
 * Java handle for a native camera-live options object. The public constructor hands every size,
 * path, count and flag to a native factory. The long pointer the factory returns is held by the
 * base reference class under the name CameraLiveOptions.
 */
package com.melsatra.arvbmg.camerapreview;

import com.melsatra.arvbmg.render.rendermodel.BMGNativeObjectRef;

public class CameraLiveOptions extends BMGNativeObjectRef {

    public CameraLiveOptions(String path,
                             int outputWidth,
                             int outputHeight,
                             int leftX,
                             int rightX,
                             String texturePath,
                             int renderCount,
                             boolean renderTexture,
                             boolean producePreview,
                             String previewFilePath,
                             boolean produceCamera,
                             int produceWidth,
                             int produceHeight,
                             int produceRenderCount) {
        // Java requires this(...) to come first, so the native object is built inside the argument
        // expression before any instance state exists. Its returned long becomes the wrapped
        // handle.
        this(createNativeWrap(path, outputWidth, outputHeight, leftX, rightX, texturePath,
                renderCount, renderTexture, producePreview, previewFilePath, produceCamera,
                produceWidth, produceHeight, produceRenderCount

        ));
        // Runs only after the base constructor has stored the pointer, so it acts on the freshly
        // wrapped native object.
        setRequireFreeManually();
    }

    private static native long createNativeWrap(String path, int outputWidth, int outputHeight,
                                                int leftX, int rightX, String texturePath,
                                                int renderCount,
                                                boolean renderTexture,
                                                boolean producePreview,
                                                String previewFilePath,
                                                boolean produceCamera,
                                                int produceWidth,
                                                int produceHeight,
                                                int produceRenderCount);


    /**
     * Wraps a pointer that already exists without calling createNativeWrap. This path also skips
     * setRequireFreeManually.
     */
    protected CameraLiveOptions(long nativePtr) {
        super(nativePtr, "CameraLiveOptions");
    }
}
