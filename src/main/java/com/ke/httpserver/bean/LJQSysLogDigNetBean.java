package com.ke.httpserver.bean;

/**
 * Upload body of system-log records.
 */
public class LJQSysLogDigNetBean extends LJQDigNetBean {
    public LJQSysLogContext log_context;
}
