/*
 * Callbacks that report a point-cloud editor job's start, progress, file creation and saving, and
 * its end by finishing, cancelling or failing. Only onProgress and onCancelled have empty
 * defaults, so they may be left unimplemented.
 */
package com.lansaren.android.pointcloudeditor;

import androidx.annotation.NonNull;

public interface PCEditorListener {

    void onStarted();

    /**
     * 执行进度
     */
    default void onProgress(float progress) {

    }

    /**
     * 已创建文件但未写入
     */
    void onFileCreated(@NonNull String filePath);

    /**
     * 已写入文件
     */
    void onFileSaved(@NonNull String filePath);

    void onFinished();

    default void onCancelled() {

    }

    void onFailed(String error);
}
