/*
 * Declares what a host must supply for project downloads: fetching download info, floor maps and
 * per-point info, and downloading a project or deleting, pausing or downloading one point. Every
 * method is marked @WorkerThread, so callers should run them off the main thread, and each may
 * throw RsException on failure. Project-level calls take a ProjectDownloadParam and point-level
 * calls take a PointDownloadParam.
 */
package com.lansaren.android.project.download

import androidx.annotation.WorkerThread
import com.lansaren.android.model.RsException
import com.lansaren.android.project.download.model.FloorMap
import com.lansaren.android.project.download.model.PointDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadInfoModel
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadPointModel

/**
 * 依赖方需要实现的接口
 */
abstract class Dependency {
    /**
     * 获取工程下载相关数据信息
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun getProjectDownloadInfo(param: ProjectDownloadParam): ProjectDownloadInfoModel

    /**
     * Unlike the other getters, this may return null, so callers must handle a missing map.
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun getFloorMap(param: ProjectDownloadParam): FloorMap?


    /**
     * 获取某个工程的下载信息
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun getProjectDownloadPoint(param: PointDownloadParam): ProjectDownloadPointModel

    /**
     * 下载工程
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun downloadProject(param: ProjectDownloadParam)

    /**
     * 删除某个工程的点
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun deletePoint(param: PointDownloadParam)

    /**
     * 暂停某个工程的点的下载
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun pausePointDownload(param: PointDownloadParam)

    /**
     * 下载某个工程的点
     */
    @WorkerThread
    @Throws(RsException::class)
    abstract fun downloadPoint(param: PointDownloadParam)

}
