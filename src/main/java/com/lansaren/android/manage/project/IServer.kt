package com.lansaren.android.manage.project

import com.lansaren.android.model.DepthInfoModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.LocationType
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException
import com.lansaren.android.model.VerifyModifyModel

/**
 * 服务请求
 */
    interface IServer {
        /**
         * 搜索项目
         * @param projectName 待查找的项目名称
         * @return ProjectsSugResult
         */
        fun searchProjects(projectName: String): com.lansaren.android.manage.project.ProjectsSugResult

        /**
         * 创建项目
         * @param name       项目名称
         * @param deviceType 采集设备类型
         * @param labelType  空间类型
         * @param address    详细地址
         * @return ProjectCreateResult
         */
        fun createProject(
            name: String,
            deviceType: DeviceType,
            labelType: LocationType,
            address: String,
            projectId: String = ""
        ): com.lansaren.android.manage.project.ProjectCreateResult

        /**
         * 根据 sortType、key 获取项目列表
         * @param sortType     排序方式
         * @param key          关键字
         * @return ProjectsDataResult
         */
        fun listProjects(
            sortType: com.lansaren.android.manage.project.SortOption,
            key: String
        ): com.lansaren.android.manage.project.ProjectsDataResult

        /**
         * 由分页获取项目列表
         * @param sortType     排序方式
         * @param key          关键字
         * @param position     分页内容索引
         * @return ProjectsDataResult
         */
        fun loadProjectsPage(
            sortType: com.lansaren.android.manage.project.SortOption,
            key: String,
            position: Int,
            page: String
        ): com.lansaren.android.manage.project.ProjectsDataResult

        /**
         * 删除项目
         * @param projectModel 待删除的item
         * @return ProjectDeleteResult
         */
        fun deleteProject(projectModel: ProjectModel): com.lansaren.android.manage.project.ProjectDeleteResult

        /**
         * 修改项目
         * @param projectId 待修改的项目id
         * @return ProjectModifyResult
         */
        fun modifyProject(projectId: String, projectName: String? = null, coverUrl: String? = null, orderSug: OrderSugModel? = null): ProjectModifyResult

        /**
         * 更新项目列表
         * @param ids 更新项目列表
         * @return ProjectUpdateResult
         */
        fun updateProjects(ids: List<String>): com.lansaren.android.manage.project.ProjectUpdateResult

        /**
         * 根据 projectId 获取项目
         * @param projectId
         * @return 获取到的项目
         */
        fun getProject(projectId: String): Pair<ProjectModel?, RsException?>

        /**
         * 获取深度信息
         */
        fun getDepthInfo(
            sceneId: String,
            modelId: String,
            type: DeviceType
        ): DepthInfoModel

        /**
         * 检查修改数据
         */
        fun verifyModify(projectId: String): Pair<VerifyModifyModel?, RsException?> = null to null

        /**
         * 下载文件，默认实现返回下载失败
         */
        fun downloadFile(destPah: String, url: String): RsException? =
            RsException(
                -10000,
                "download failed"
            )
    }
