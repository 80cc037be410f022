package com.cydetec.sdk.verification;

/** Callback of the picture-captcha view, implemented by the risk SDK's captcha steps. */
public interface LJVerificationViewCallback {
}
