package com.cydetec.common.browser.model;

/** Answer of platform/authority/webview/list (AuthorityApi.getFuncList); no caller reads its fields yet. */
public class AuthorityFuncResult {
}
