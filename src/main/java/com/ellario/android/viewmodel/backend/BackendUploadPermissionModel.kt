package com.ellario.android.viewmodel.backend

import com.lansaren.android.model.UploadPermissionModel

/**
 * 后台上传权限模型
 * 表示多种权限选项的集合
 */
data class BackendUploadPermissionModel(
    /**
     * 权限选项标题
     */
    var title: String,
    /**
     * 权限
     */
    var permissions:List<UploadPermissionModel>
)
