/*
 * Single entry point that opens the capture tool screen, forwarding an optional project ID
 * unchanged.
 */
package com.lansaren.android.capture.tool

import android.content.Context

/**
 * 采集工具模块入口
 */
object CaptureTool {

    /**
     * 启动采集工具页面
     * @param context 上下文
     * @param projectId 项目 ID，用于打开指定项目
     */
    fun start(context: Context, projectId: String?) {
        CaptureToolActivity.start(context, projectId)
    }
}
