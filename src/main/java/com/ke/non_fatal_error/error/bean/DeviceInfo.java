/*
 * Holder for the device section of an error record: brand, model and a udid, each a string that is
 * null until set. The shared upload fields in CustomErrorParams keep a separate udid.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * Device part of an error record.
 */
public class DeviceInfo {

    private String brand;
    private String model;
    private String udid;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

}
