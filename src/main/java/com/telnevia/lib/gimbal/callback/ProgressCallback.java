package com.telnevia.lib.gimbal.callback;

/**
 * 进度回调
 */
public interface ProgressCallback {
    /**
     * @param progress 当前进度
     * @param max      总量
     */
    void onProgress(int progress, int max);
}
