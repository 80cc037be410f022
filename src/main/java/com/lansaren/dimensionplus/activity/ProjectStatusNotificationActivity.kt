package com.lansaren.dimensionplus.activity

/**
 * 项目状态通知
 */
class ProjectStatusNotificationActivity : ProjectStatusRelatedNotificationActivity()
