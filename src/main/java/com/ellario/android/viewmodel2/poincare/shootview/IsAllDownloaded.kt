/*
 * Looks up the project data first, then passes it to the view model's product-download check,
 * suspending until that check returns.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.ProjectDataModel

/**
 * 判断当前项目所有产物文件是否都已下载完毕
 *
 * @return true 表示全部已下载；false 表示存在未下载的产物文件
 */
suspend fun ShootViewModel.isAllDownloaded(): Boolean {
    val projectDataModel: ProjectDataModel = invokeGetProjectDataModel()
    return invokeCheckIsAllProductDownloaded(projectDataModel)
}
