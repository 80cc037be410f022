/*
 * Runs a sequential export whose clip and frame data come from a caller-supplied callback. The
 * constructor builds a native handle from the clips, export info and session flag, hands it to the
 * OneExport base, then registers the export info natively. The two private methods are never
 * called from Java. Given a clip index, one packs the callback's render info into a
 * RenderExportClipInfo; given a frame index, the other forwards it to the callback unchanged.
 */
package com.melsatra.arvbmg.exporter;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.util.RenderModelUtil;
import com.melsatra.graphicpath.render.rendermodel.RenderModel;

public class BMGSequentialExporter extends OneExport {

    /**
     * Set once in the constructor; both private callback methods dereference it.
     */
    private SequentialExportCallback mSequenceExportCallback;

    public BMGSequentialExporter(ExporterClip[] exportClips,
                                 BMGExportInfo info,
                                 long sessionFlag,
                                 SequentialExportCallback callback) {
        super(createNativeWrap(exportClips, info, sessionFlag), "BMGSequenceExport");
        nativeSetupCallback(info);
        mSequenceExportCallback = callback;
    }

    public interface SequentialExportCallback {
        /**
         * Returns the render settings for the clip at the given index; its result feeds both the
         * root render model and the exported flags.
         */
        ClipRenderInfo onGetFrameRenderModel(int clipIndex);

        SequentialFrameInfo onFrameRender(int frameIndex);
    }

    /****************************************** Private ******************************************/

    private static native long createNativeWrap(ExporterClip[] exportClips, BMGExportInfo info,
                                                long sessionFlag);

    private native void nativeSetupCallback(BMGExportInfo info);

    /**************************************** JNI callback ***************************************/

    private RenderExportClipInfo onGetFrameRenderModel(int clipIndex) {
        ClipRenderInfo clipRenderInfo = mSequenceExportCallback.onGetFrameRenderModel(clipIndex);
        RenderModel rootRenderModel = RenderModelUtil.createRootRenderModel(clipRenderInfo, null);
        // Pairs the root model with the clip's motion-blur count, denoise, HDR and super-night
        // settings, read from the same ClipRenderInfo.
        RenderExportClipInfo renderExportClipInfo =
                new RenderExportClipInfo(rootRenderModel,
                        clipRenderInfo.getMaxMotionBlurNum(),
                        clipRenderInfo.isEnableDenoise(),
                        clipRenderInfo.isEnableHDR(),
                        clipRenderInfo.getHdrStrength(),
                        clipRenderInfo.getDenoiseLevel(),
                        clipRenderInfo.isEnableSuperNight(),
                        clipRenderInfo.getSuperNightNoiseLevel(),
                        clipRenderInfo.getHdrLevel());
        return renderExportClipInfo;
    }

    private SequentialFrameInfo onFrameRender(int frameIndex) {
        return mSequenceExportCallback.onFrameRender(frameIndex);
    }
}
