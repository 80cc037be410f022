package com.ke.non_fatal_error.error.bean;

import com.ke.non_fatal_error.error.CustomErrorCallBack;
import java.util.List;

/**
 * The body of one non-fatal error upload: the shared fields and the error records. mCallback only receives the result and is not sent.
 */
public class CustomDataWrapper {

    private String digSdkVer;
    private String sdkVer;
    private String framework;
    private String framework_version;
    private String cydetec_base_framework;
    private String platform;
    private String sid;
    private String udid;
    private String app_identifier;
    private String app_release_version;
    private String app_build_version;
    private String device_identifier_model;
    private String system_release_version;
    private String system_build_version;
    private List<CustomErrorItemData> data;

    public transient CustomErrorCallBack mCallback;

    public CustomDataWrapper(List<CustomErrorItemData> data) {
        this.data = data;
    }

    public CustomDataWrapper(List<CustomErrorItemData> data, CustomErrorCallBack callback) {
        this.data = data;
        this.mCallback = callback;
    }

    public String getDigSdkVer() {
        return digSdkVer;
    }

    public void setDigSdkVer(String digSdkVer) {
        this.digSdkVer = digSdkVer;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getFramework() {
        return framework;
    }

    public void setFramework(String framework) {
        this.framework = framework;
    }

    public String getFramework_version() {
        return framework_version;
    }

    public void setFramework_version(String framework_version) {
        this.framework_version = framework_version;
    }

    public String getCydetec_base_framework() {
        return cydetec_base_framework;
    }

    public void setCydetec_base_framework(String cydetec_base_framework) {
        this.cydetec_base_framework = cydetec_base_framework;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getApp_identifier() {
        return app_identifier;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public String getApp_release_version() {
        return app_release_version;
    }

    public void setApp_release_version(String app_release_version) {
        this.app_release_version = app_release_version;
    }

    public String getApp_build_version() {
        return app_build_version;
    }

    public void setApp_build_version(String app_build_version) {
        this.app_build_version = app_build_version;
    }

    public String getDevice_identifier_model() {
        return device_identifier_model;
    }

    public void setDevice_identifier_model(String device_identifier_model) {
        this.device_identifier_model = device_identifier_model;
    }

    public String getSystem_release_version() {
        return system_release_version;
    }

    public void setSystem_release_version(String system_release_version) {
        this.system_release_version = system_release_version;
    }

    public String getSystem_build_version() {
        return system_build_version;
    }

    public void setSystem_build_version(String system_build_version) {
        this.system_build_version = system_build_version;
    }

    public List<CustomErrorItemData> getData() {
        return data;
    }

    public void setData(List<CustomErrorItemData> data) {
        this.data = data;
    }

}
