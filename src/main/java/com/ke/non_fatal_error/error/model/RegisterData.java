/*
 * Holds one rule as eight plain fields with getters and setters. Nothing here matches a rule
 * against an error or checks a value, so each string stays null until its setter runs.
 */
package com.ke.non_fatal_error.error.model;

/**
 * One server rule: which module/type/subtype/scene of which app version may be reported (category "black" blocks).
 */
public class RegisterData {

    /**
     * An int, so it reads 0 when setAppID has never been called.
     */
    private int appID;
    private String operator;
    /**
     * Kept as text; this class neither parses nor compares versions.
     */
    private String appReleaseVersion;
    private String category;
    private String module;
    private String type;
    private String subtype;
    private String scene;

    public int getAppID() {
        return appID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAppReleaseVersion() {
        return appReleaseVersion;
    }

    public void setAppReleaseVersion(String appReleaseVersion) {
        this.appReleaseVersion = appReleaseVersion;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

}
