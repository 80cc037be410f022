/*
 * Holds the business ids, push token and tracking ids of one Infos record. All are null until set,
 * and the accessors neither check nor copy.
 */
package com.ke.crashly.globalinfo.bean;

import java.util.Map;

/**
 * Business and tracking ids of the device info report.
 */
public class FriendShip {

    private String business_unique_id;
    private String business_session_id;
    private String business_install_id;
    /**
     * The push token is stored as given. LJQDigDependencyManager.getPushToken returns "" before
     * init.
     */
    private String push_token;
    /**
     * The map is stored by reference, so entries the caller adds or removes later also change this
     * bean. A null map stays null.
     */
    private Map<String, String> tracking_data_ids;

    public String getBusiness_unique_id() {
        return business_unique_id;
    }

    public void setBusiness_unique_id(String business_unique_id) {
        this.business_unique_id = business_unique_id;
    }

    public String getBusiness_session_id() {
        return business_session_id;
    }

    public void setBusiness_session_id(String business_session_id) {
        this.business_session_id = business_session_id;
    }

    public String getBusiness_install_id() {
        return business_install_id;
    }

    public void setBusiness_install_id(String business_install_id) {
        this.business_install_id = business_install_id;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public Map<String, String> getTracking_data_ids() {
        return tracking_data_ids;
    }

    public void setTracking_data_ids(Map<String, String> tracking_data_ids) {
        this.tracking_data_ids = tracking_data_ids;
    }

}
