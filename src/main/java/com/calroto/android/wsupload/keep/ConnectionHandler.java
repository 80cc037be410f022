package com.calroto.android.wsupload.keep;

/**
 * OkHttp calls these from its WebSocket thread, so UI work has to be posted to the main thread.
 */
public interface ConnectionHandler {
    /**
     * 长连接消息回调
     *
     * @param commandResult commandResult
     */
    void onResult(CommandResult commandResult);

    /**
     * 长链接连接成功
     *
     * @param commandResult commandResult
     */
    void onConnected(CommandResult commandResult);

    /**
     * 长链接断开链接
     */
    void onDisconnected();

    /**
     * 链接异常
     * 需要手动调用reconnect()重连方法重连
     */
    void onError();
}
