/*
 * Declares string keys naming the kinds of stored monitoring records, such as SYSTEM_LOG, which
 * the system-log helper passes to the upload utilities; the annotation is retained only in class
 * files.
 */
package com.ke.httpserver.database;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 数据存储类型
 */
@Retention(RetentionPolicy.CLASS)
public @interface LJQInfoType {
    String STARTUP = "startup";
    String PAGELOAD = "pageload";
    String FPS = "fps";
    String BASIC = "basic";
    String VERIFY = "verify";
    String CUSTOM_EVENT = "custom_event";
    String CUSTOM_REPORTER = "custom_reporter";
    String FLUTTER_ERROR_REPORTER = "flutter_error_reporter";
    String CRASH = "crash";
    String NETSTATS = "netstats";
    String NETSTATS_DETAIL = "netstats_detail";
    String SYSTEM_LOG = "system_log";    // 系统日志
}
