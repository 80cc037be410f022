package com.ke.httpserver.bean;

/**
 * The logged-in user for the reports.
 */
public class LJQUserInfo {
    public String name;
    public String userid;
    public String phone;
}
