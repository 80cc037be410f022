/*
 * Plain public fields that LJTSSampleApi serialises with Gson as the JSON body of the sampling
 * request. The field names become the JSON keys, and longitude and latitude default to 0.0.
 */
package com.ke.trafficstats.sample;

/**
 * The device facts a sampling request sends.
 */
public class LJSampleParamsBean {
    public String udid;
    public String ssid;
    public String idfi;
    public String packageName;
    public String appVersion;
    public String buildVersion;
    public String platform;
    public String osVersion;
    public String cpuABI;
    public String model;
    public String channel;
    public String pubIP;
    public double longitude;
    public double latitude;
    public String area;
}
