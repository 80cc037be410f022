package com.telnevia.lib.gimbal.data

/**
 * 标识应用当前的是否在前台之类的数据
 */
class AppStatus {
    /**
     * 当前应用是否在前台
     */
    var foreground = false

    /**
     * 是否进入菜单
     */
    var menuOpened = false

    /**
     * 进入构图，或者退出构图
     */
    var smartFollowInComposition = false
}
