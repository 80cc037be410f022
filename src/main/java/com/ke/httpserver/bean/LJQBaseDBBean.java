package com.ke.httpserver.bean;

/**
 * The common data row (table common_data): ids shared by every report of the device.
 */
public class LJQBaseDBBean {
    public long id;
    public String udid;
    public String idfp;
    public String idfi;
    public String sid;
    public String channel;
}
