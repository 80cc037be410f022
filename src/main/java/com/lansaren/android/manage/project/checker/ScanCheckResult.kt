package com.lansaren.android.manage.project.checker

/**
 * 检测结果
 */
enum class ScanCheckResult(val value: Int) {

    // 文件无问题
    NoProblem(0),

    // 本地可以修复的问题
    ModuleCanBeFix(1),

    // 需要重新跑对应的算法
    ModuleNeedRerunAlgorithm(2),

    // 需要删除当前点位
    NeedDeleteScan(3),

    // 项目不可用
    ProjectNotAvaiable(4)

}
