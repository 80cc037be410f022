package com.ke.httpserver.bean;

/**
 * Device facts for the reports.
 */
public class LJQDeviceInfoBean {
    public String brand;
    public String model;
    public String udid;
}
