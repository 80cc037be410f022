package com.cydetec.common.dig;

/**
 * Result of posting dig events, delivered on the main thread.
 */
public interface DigCallBack {

    void success();

    void error(Throwable throwable);
}
