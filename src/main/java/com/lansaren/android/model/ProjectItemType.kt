package com.lansaren.android.model

/**
 * value is the numeric code stored and compared, so entries must not be renumbered; 9 is unused.
 */
enum class ProjectItemType(val value: Int) {
    ActiveSpace(1),             // 动态空间
    DataCenter(2),              // 资料中心
    ModifyCollect(3),           // 编辑收藏
    ProjectDetail(4),           // 项目详情
    ProjectRemove(5),           // 删除项目
    ProjectRename(6),           // 编辑项目
    PasswordAccess(7),
    ProjectExtendedPeriod(8),   // 延长有效期
    ProjectGenerateVR(10),      // 重新生成VR
    ProjectBind(11),            // 项目绑定
    ProjectExtendActive(12)     // 继续使用/激活项目
}
