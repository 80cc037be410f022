package com.ke.httpserver.bean;

/**
 * System facts for the reports.
 */
public class LJQSystemInfoBean {
    public String release_version;
    public String rom_version;
}
