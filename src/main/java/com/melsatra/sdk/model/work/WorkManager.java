package com.melsatra.sdk.model.work;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.sdk.model.IWork;

import java.util.List;

/**
 * 处理作品的新建、查询、删除
 */
public class WorkManager {

    /**
     * 作品来源
     */
    public @interface WorkType {
    }

    /**
     * 本地缓存
     */
    public static final int LOCAL_TYPE = 0;
    /**
     * 相机服务
     */
    public static final int CAMERA_TYPE = 1;
    /**
     * 追踪作品关联
     */
    private final WorkTracker mTargetTracker = new WorkTracker();

    /**
     * Holder class: the JVM creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class WorkManagerHolder {
        private static final WorkManager INSTANCE = new WorkManager();
    }

    private WorkManager() {
    }

    public static WorkManager getInstance() {
        return WorkManagerHolder.INSTANCE;
    }

    /**
     * 配置新建的作品的资源来源
     *
     * @param strategy 应用本地缓存/相机服务
     */
    public void setApplyStrategy(WorkApplyStrategy strategy) {
        mTargetTracker.setApplyStrategy(strategy);
    }

    /**
     * 创建临时的作品，不放入WorkManager里
     *
     * @param urls  作品对应的本地文件
     * @param asset 本地资源
     * @return 临时作品
     */
    public IWork createTmpWork(String[] urls, Asset asset) {
        // The returned work is never stored, so getWorks and the delete methods never see it.
        return mTargetTracker.createTmpWork(urls, asset);
    }

    /**
     * 创建作品
     *
     * @param url        相机端地址
     * @param subUrl 本地文件路径
     * @return 作品
     */
    public IWork createByUrl(String url, String subUrl) {
        // Wraps the single local path in a one-element array and always relates it to an existing
        // work.
        return createByUrl(url, new String[]{subUrl}, true);
    }

    /**
     * 创建作品
     *
     * @param url        相机端地址
     * @param urls 本地文件路径
     * @return 作品
     */
    public IWork createByUrl(String url, String[] urls) {
        return createByUrl(url, urls, true);
    }

    /**
     * 创建作品
     *
     * @param url        相机端地址
     * @param urls 本地文件路径
     * @param relate     创建相机作品时，是否需要和本地作品关联
     * @return 作品
     */
    public IWork createByUrl(String url, String[] urls, boolean relate) {
        // Passes no subtitle files and no Asset.
        return createByUrl(url, urls, null, relate, null);
    }

    /**
     * 创建作品
     *
     * @param url        相机端地址
     * @param urls       本地文件路径
     * @param srtFileUrls 字幕文件路径
     * @param relate     创建相机作品时，是否需要和本地作品关联
     * @param asset      资源生成的Asset
     * @return 作品
     */
    public IWork createByUrl(String url, String[] urls, String[] srtFileUrls, boolean relate, Asset asset) {
        return mTargetTracker.createWork(url, urls, srtFileUrls, relate, asset);
    }

    /**
     * 根据相机端地址获取作品
     *
     * @param workType 作品来源
     * @param urls     相机端地址列表
     * @return 作品列表
     */
    public List<IWork> getWorks(@WorkType int workType, List<String> urls) {
        // workType should be LOCAL_TYPE or CAMERA_TYPE; any other value yields an empty list. Null
        // urls returns every work of that type.
        return mTargetTracker.getWorks(workType, urls);
    }

    /**
     * 删除作品
     */
    public void deleteWork(IWork work, boolean local, boolean camera) {
        mTargetTracker.deleteWork(work, local, camera);
    }

    /**
     * 删除作品
     *
     * @param works 作品
     */
    public void deleteWorks(List<IWork> works, boolean local, boolean camera) {
        mTargetTracker.deleteWorks(works, local, camera);
    }

    /**
     * 释放Manager资源
     */
    public void release() {
        // Only clears tracking; the singleton stays usable and later creates start from an empty
        // map.
        mTargetTracker.clear();
    }
}
