/*
 * Callback delivering a download error code together with a DownloadFileResp.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.DownloadFileResp;

/**
 * 下载文件回调
 */
public interface IRtcmSDKDownloadFileCallback {
    void onDownloadFile(int errorCode, DownloadFileResp fileResp);
}
