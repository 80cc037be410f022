/*
 * Executes the queued requests in one direction: execGet reads and execSet writes.
 */
package com.telnevia.lib.gimbal.request;

/**
 * 参数请求器，由{@link ParamsRequesterBuilder}构建，执行其中的读取或设置请求
 */
public interface ParamsRequester {
    void execGet();

    void execSet();
}
