/*
 * Receives the results of CORS parameter exchanges: the settings that were read back, plus
 * acknowledgement codes for the two set operations.
 */
package com.lansaren.android.module.rtk.bdxt.callback;

public interface RtkConfigCallback {
    /**
     * 获取配置信息后的回调函数
     *
     * @param ip        IP 地址
     * @param port      端口号
     * @param username  用户名
     * @param password  密码
     * @param mountPoint 挂载点
     */
    void onGetCorsParaSuccess(String ip, String port, String username, String password, String mountPoint);

    void onSetCorsParaAck(int ack);

    void onSetPhoneCorsParaAck(int ack);
}
