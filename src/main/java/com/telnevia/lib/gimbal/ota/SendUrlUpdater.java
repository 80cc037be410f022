/*
 * URL-based Updater whose Callback adds two Wi-Fi events to the progress and result events of
 * Updater.Callback.
 */
package com.telnevia.lib.gimbal.ota;

/**
 * 发送固件下载链接、由设备自行下载的升级程序
 */
public interface SendUrlUpdater extends Updater {

    interface Callback extends Updater.Callback {
        /**
         * 设备需要先配置wifi才能下载固件
         */
        void onConfigureWifiRequired();

        /**
         * 设备连接wifi超时
         */
        void onWifiConnectTimeout();
    }
}
