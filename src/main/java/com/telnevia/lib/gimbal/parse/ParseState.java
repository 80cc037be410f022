/*
 * Holds state for one parse callback: which type to invoke, whether it is enabled, and when it
 * last ran, as public fields with accessors.
 */
package com.telnevia.lib.gimbal.parse;

/**
 * 解析回调的状态管理
 */
public final class ParseState {

    /**上次调用回调的时间戳*/
    public long timestamp;
    /**是否要调用解析后的回调，与{@link #type}组成一对*/
    public boolean enabled;
    /**要调用哪个回调，与{@link #enabled}组成一对*/
    public int type;

    /**
     * Only type is set, so enabled starts false and timestamp zero.
     */
    public ParseState(int type) {
        this.type = type;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getType() {
        return type;
    }
}
