/*
 * Holds two flags, set only in the constructor and read through getters, that tell whether new
 * works may use the local cache, the camera service or both.
 */
package com.melsatra.sdk.model.work;

/**
 * 新建作品时优先使用的资源类型，本地缓存还是相机服务
 */
public class WorkApplyStrategy {

    // 应用本地缓存
    private boolean mApplyLocal;
    // 应用相机服务
    private boolean mApplyCamera;

    public WorkApplyStrategy(boolean applyLocal, boolean applyCamera) {
        this.mApplyLocal = applyLocal;
        this.mApplyCamera = applyCamera;
    }

    public boolean isApplyLocal() {
        return mApplyLocal;
    }

    public boolean isApplyCamera() {
        return mApplyCamera;
    }
}
