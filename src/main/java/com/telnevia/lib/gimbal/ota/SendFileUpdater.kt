package com.telnevia.lib.gimbal.ota

/**
 * 把固件文件分块发送给设备的升级程序
 */
interface SendFileUpdater : Updater {
    /**
     * 一块包含的字节数
     */
    var blockSize: Int

    /**
     * 未设置块大小时使用的默认值
     */
    val defaultBlockSize: Int

    /**
     * 已重传的次数
     */
    val retransmissionCount: Int
}
