/*
 * Response observer whose isSingleTime flag and onResponse result together decide whether it stays
 * registered.
 */
package com.telnevia.lib.gimbal.event;

import androidx.annotation.NonNull;

import cn.wandersnail.commons.observer.Observer;

/**
 * 请求响应观察者。onResponse返回true表示已处理，单次观察者此时被移除。
 */
public interface RequestObserver extends Observer {
    boolean isSingleTime();

    boolean onResponse(@NonNull ResponseEvent event);
}
