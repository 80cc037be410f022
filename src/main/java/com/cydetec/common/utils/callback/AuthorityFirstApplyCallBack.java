package com.cydetec.common.utils.callback;

/**
 * Asked by DeviceUtil before it reads Wi-Fi identifiers: true when the user has granted the
 * app's privacy terms.
 */
public interface AuthorityFirstApplyCallBack {
    boolean authority();
}
