/*
 * Pairs a locally stored project with its server copy, along with ids, times, page key and
 * resource code, and picks which one to show. resolveProject makes the choice and may change both
 * models: it raises the server upload progress, copies a server status onto the local project, or
 * copies generateVr from server to local. resolvedProject and describeStatus read the same two
 * fields, so set localProject and serverProject before reading them.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectStatus
import com.calroto.android.rsadapter.IRsAdapterModel

class ProjectMixResult(
    val localId: String = "",
    var serverId: String = "",
    val localTime: Long = 0,
    val serverTime: Long = 0,
    var localProject: ProjectModel? = null,
    var serverProject: ProjectModel? = null,
    val pagekey: String = "",
    val resourceCode: String = "",
    val createTime: Long = 0,
    val modifyTime: Long = 0
) : IRsAdapterModel {
    /**
     * With one side null the other is returned, and with both null the result is null. Example:
     * local status 7, server status 3, progress 0 gives progress 1, then 100, local status 3, and
     * the server is returned. Local status 1030 with server status 3 returns the local project
     * with the server's generateVr.
     */
    fun resolveProject(): ProjectModel? {
        val localProject: ProjectModel? = this.localProject
        val server: ProjectModel? = this.serverProject
        if (localProject != null || server != null) {
            if (localProject == null) {
                return server

            }
            if (server == null) {
                return localProject

            }
            // 本地状态为1030/1031或服务端状态为0时展示本地工程
            val uploadFailed: Boolean = localProject.status == 1030
            val uploadFailed2 = localProject.status == 1031
            val scanFailed = server.status == 0
            if (!(uploadFailed || uploadFailed2 || scanFailed)) {
                // 上传进度最小为1
                server.uploadProgress = Math.max(server.uploadProgress, 1)
                if (server.status == 1
                    || server.status == 2
                    || server.status == 3
                    || server.status == 4
                    || server.status == 5
                    || server.status == 1010
                ) {
                    server.uploadProgress = 100
                    // 同步工程状态
                    localProject.status = server.status
                }
                return server
            }
            localProject.generateVr = server.generateVr

        }
        return localProject
    }

    /**
     * Not cached: every read runs resolveProject again, with its changes to both models.
     */
    val resolvedProject: ProjectModel?
        /**
         * 获取待展示的画稿
         *
         * @return ProjectModel
         */
        get() = resolveProject()

    fun describeStatus(): String {
        // A missing side is passed to getStatueName as -1.
        return StringBuilder().append("本地id$localId").append(" ").append("服务id$serverId").append(" ")
            .append("本地状态${ProjectStatus.getStatueName(localProject?.status ?: -1, false)}")
            .append("服务状态${ProjectStatus.getStatueName(serverProject?.status ?: -1, false)}").toString()
    }

    /**
     * The same value for every instance, whatever project resolves.
     */
    override fun getDataStyle(): Int {
        return 320055968
    }

}
