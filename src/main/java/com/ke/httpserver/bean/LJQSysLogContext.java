package com.ke.httpserver.bean;

/**
 * Context of a system-log upload: device, app and the session the lines belong to.
 */
public class LJQSysLogContext {
    public String udid;
    public String identifier;
    public String sid;
}
