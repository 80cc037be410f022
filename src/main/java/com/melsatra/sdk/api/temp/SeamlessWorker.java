/*
 * Wraps a SeamlessBlender. init creates and configures it from an image size and an offset string,
 * the blend methods pass image paths through to it, and release drops it. Before init, or after
 * release, each blend call returns -1 and cancelBlend does nothing.
 */
package com.melsatra.sdk.api.temp;

import android.text.TextUtils;
import android.util.Log;

import com.melsatra.algorithm.SeamlessBlender;

public class SeamlessWorker {

    private SeamlessBlender mSeamlessBlender;
    private final String TAG = "SeamlessWorker";
    private int mWidth;
    private int mHeight;
    private String mOffset;

    public SeamlessWorker() {
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only the reference is dropped; mOffset keeps its last value.
        if(mSeamlessBlender != null){
            mSeamlessBlender = null;
        }
        mHeight = 0;
        mWidth = 0;
    }

    /**
     * 根据宽高和偏移数据初始化融合器，并按镜头类型设置融合角度
     */
    public void init(int w,int h,String offset) {
        // With a non-positive size, or a null or empty offset, init changes nothing, so an earlier
        // blender stays in use.
        if (w > 0 && h > 0 && !TextUtils.isEmpty(offset) ) {

            Log.i(TAG, " init: " + w + ", " + h + ", " + offset);
            mSeamlessBlender = new SeamlessBlender(0);
            mWidth = w;
            mHeight = h;
            mOffset = offset;
            if (offset != null) {
                // The offset is parsed only to pick the blend angle from lens 0's version: 12, 8,
                // 10, 8 or 8 for the five checked types, and any other version gets no
                // setBlendAngle call. A malformed numeric field throws out of init after the new
                // blender is stored but before its init runs.
                FishEyeMode options = FishEyeMode.parseOffset(offset);
                if (options == null || options.getLens(0) == null) {
                    Log.w(TAG, " init: offset has no lens 0, keeping default blend angle");
                } else if (options.getLens(0).getLenVersion() == LENSTYPE.ONE.getType()) {
                    mSeamlessBlender.setBlendAngle(12);
                } else if (options.getLens(0).getLenVersion() == LENSTYPE.ONE_WATERPROOF.getType()){
                    mSeamlessBlender.setBlendAngle(8);
                } else if (options.getLens(0).getLenVersion() == LENSTYPE.ONEX.getType()) {
                    mSeamlessBlender.setBlendAngle(10);
                } else if (options.getLens(0).getLenVersion() == LENSTYPE.ONEXDIVING_WATER.getType()) {
                    mSeamlessBlender.setBlendAngle(8);
                } else if (options.getLens(0).getLenVersion() == LENSTYPE.ONEXWATERPROOF.getType()) {
                    mSeamlessBlender.setBlendAngle(8);
                }
            }

            // The angle is already set by this point; the raw offset string is passed on
            // unchanged.
            mSeamlessBlender.init(mWidth, mHeight, mOffset);
        }
    }

    /**
     * 融合两张图片
     * @param sourcePath 源图片的绝对路径
     * @param destinationPath 目标图片的绝对路径
     * @param sourceIndex 源图片镜头
     * @param destinationIndex 目标需要替换的镜头
     * @return 未初始化或路径为空时返回-1
     */
    public int blendImage(String sourcePath, String destinationPath,int sourceIndex,int destinationIndex) {
        // TextUtils.isEmpty treats null and empty strings alike; otherwise the blender's own
        // result is returned.
        if(mSeamlessBlender == null || TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destinationPath)){
            return -1;
        }
        return mSeamlessBlender.blendImage(sourcePath,destinationPath,sourceIndex,destinationIndex);
    }

    /**
     * 融合两张图片
     * @param sourcePath 源图片的绝对路径
     * @param destinationPath 目标图片的绝对路径
     * @param sourceIndex 源图片镜头
     * @param destinationIndex 目标需要替换的镜头
     * @return 未初始化或路径为空时返回-1
     */
    public int blendImageWithNotSetImage(String sourcePath, String destinationPath,int sourceIndex,int destinationIndex) {
        if(mSeamlessBlender == null || TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destinationPath)){
            return -1;
        }
        return mSeamlessBlender.blendImageWithNotSetImage(sourcePath,destinationPath,sourceIndex,destinationIndex);
    }

    /**
     * 取消融合
     */
    public void cancelBlend() {
        // Does nothing when no blender exists, for example before init or after release.
        if(mSeamlessBlender != null){
            mSeamlessBlender.cancelBlend();
        }
    }
}
