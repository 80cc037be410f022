/*
 * Reports a State with optional data, an exception and progress, which defaults to 0.
 */
package com.lansaren.android.model

data class StateResult<T>(val state: State, val data: T? = null, val progress: Int = 0, val exception: RsException? = null) {

    enum class State {
        WAIT, //等待中
        STARTED, //开始
        PROGRESS, //进行中
        SUCCESS, //成功
        FAILED //失败
    }
}
