/*
 * Forwards each DownloadUtil download callback to the matching VideoCacheUtils.DownloadListener
 * method, passing progress through unchanged; while listener is null, events are dropped.
 */
package com.lansaren.dimensionplus.utils;

import com.lansaren.dimensionplus.utils.filecache.DownloadUtil;

public class VideoDownloadListenerAdapter implements DownloadUtil.OnDownloadListener {
    public VideoCacheUtils.DownloadListener listener;

    @Override
    public void onDownloadSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onDownloadFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onDownloading(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

}
