package com.telnevia.lib.gimbal.event;

import androidx.annotation.NonNull;

import cn.wandersnail.commons.observer.Observer;

/**
 * 事件监听者。
 */
public interface GimbalEventObserver extends Observer {

    /**
     * 应答。发给云台的请求有应答就会回调
     */
    default void onResponse(@NonNull ResponseEvent event) {

    }
}
