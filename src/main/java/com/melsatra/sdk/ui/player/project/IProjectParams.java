/*
 * Declares the settings of an editing project: a list of video clip parameters, an int array
 * screen ratio, background music given by url, volume weight, offset and duration, a list of cut
 * points, and watermark settings. It extends the shared media and watermark parameter interfaces,
 * redeclares two watermark getters with @Override and adds setters for them.
 */
package com.melsatra.sdk.ui.player.project;

import com.melsatra.sdk.ui.player.IMediaParams;
import com.melsatra.sdk.ui.player.delegate.params.IWatermarkParams;
import com.melsatra.sdk.ui.player.params.CutScene;
import com.melsatra.sdk.ui.player.video.IVideoParams;

import java.util.List;

public interface IProjectParams extends IMediaParams, IWatermarkParams, Cloneable {

    /**
     * 设置视频列表
     */
    void setVideoParamsList(List<IVideoParams> videoParamsList);

    /**
     * 获取视频列表
     */
    List<IVideoParams> getVideoParamsList();

    /**
     * 设置方屏比例
     */
    void setScreenRatio(int[] ratio);

    /**
     * 获取方屏比例
     */
    int[] getScreenRatio();

    /**
     * 设置BGM路径
     */
    void setBgmUrl(String url);

    /**
     * 获取BGM路径
     */
    String getBgmUrl();

    /**
     * 设置BGM音量
     */
    void setBgmWeight(float weight);

    /**
     * 获取BGM音量
     */
    float getBgmWeight();

    /**
     * 设置BGM偏移时长
     */
    void setBgmOffset(long offset);

    /**
     * 获取BGM偏移时长
     */
    long getBgmOffset();

    /**
     * 设置BGM时长
     */
    void setBgmDuration(long duration);

    /**
     * 获取BGM时长
     */
    long getBgmDuration();

    /**
     * 是否含有BGM
     */
    boolean containsBgmData();

    /**
     * 设置切点
     */
    void setCutSceneList(List<CutScene> cutSceneList);

    /**
     * 获取切点
     */
    List<CutScene> getCutSceneList();

    /**
     * 设置是否启用水印
     */
    void setWatermarkEnabled(boolean enabled);

    /**
     * 是否启用水印
     */
    @Override
    boolean isWatermarkEnabled();

    /**
     * 设置水印资源路径
     */
    void setWatermarkResourcesPath(String path);

    /**
     * 获取水印资源路径
     */
    @Override
    String getWatermarkResourcesPath();

    /**
     * Public and returning IProjectParams, so callers can copy through the interface without a
     * cast; how deep the copy goes is left to each implementation.
     */
    IProjectParams clone();
}
