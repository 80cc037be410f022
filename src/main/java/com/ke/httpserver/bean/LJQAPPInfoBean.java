package com.ke.httpserver.bean;

/**
 * App facts for the reports.
 */
public class LJQAPPInfoBean {
    public String release_version;
    public String build_version;
    public String identifier;
}
