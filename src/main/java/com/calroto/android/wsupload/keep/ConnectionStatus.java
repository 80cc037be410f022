package com.calroto.android.wsupload.keep;

/**
 * Open means the socket handshake finished; Connected only follows the server's CONNECT reply.
 */
public enum ConnectionStatus {
    /**
     * 初始化
     */
    Init,
    /**
     * ws链接可用
     */
    Open,
    /**
     * 连接中
     */
    Connecting,
    /**
     * 连接成功
     */
    Connected,
    /**
     * 正在断开中
     */
    Closing,
    /**
     * 连接已断开
     */
    Closed,
    /**
     * 发生错误
     */
    Failure,
    /**
     * 重新连接中
     */
    ReConnection
}
