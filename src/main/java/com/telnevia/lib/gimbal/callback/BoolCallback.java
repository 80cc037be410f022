/*
 * Single-method callback taking one boolean, so it can be written as a lambda.
 */
package com.telnevia.lib.gimbal.callback;

/**
 * 布尔结果回调
 */
public interface BoolCallback {
    void onCall(boolean value);
}
