/*
 * Callback reporting a FileConfig with a phase and a result code, and no error code.
 */
package com.melvelia.sdk.core;

/**
 * 上传文件回调
 */
public interface IRtcmSDKFileUploadCallback {
    void onFileUpload(FileConfig fileConfig, int phase, int result);
}
