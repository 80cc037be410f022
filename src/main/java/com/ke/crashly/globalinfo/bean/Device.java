/*
 * Holds the device part of one Infos record: ids, model, name and brand, all as strings that are
 * null until set. The accessors only store and return values, with no checks or copying.
 */
package com.ke.crashly.globalinfo.bean;

/**
 * Device part of the device info report.
 */
public class Device {

    /**
     * The udid is stored as given. LJQDigDependencyManager.getUdid yields "" before init, not
     * null.
     */
    private String udid;
    private String model;
    private String name;
    private String brand;
    /**
     * Hardware and platform ids may all stay null. How a null is written depends on the
     * serializer, and TypeAdaptersRedefine.STRING writes it as "".
     */
    private String imei;
    private String mac_id;
    private String android_id;
    private String oaid;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac_id() {
        return mac_id;
    }

    public void setMac_id(String mac_id) {
        this.mac_id = mac_id;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

}
