/*
 * Holder for the friendship section of an error record: a business id, a push token and a
 * string-to-string map of tracking data ids, each null until set.
 */
package com.ke.non_fatal_error.error.bean;

import java.util.Map;

/**
 * Ids linking an error record to the business and tracking systems.
 */
public class FriendshipInfo {

    private String business_unique_id;
    private String push_token;
    /**
     * The map is stored and returned by reference, so later changes by the caller show up in the
     * record.
     */
    private Map<String, String> tracking_data_ids;

    public String getBusiness_unique_id() {
        return business_unique_id;
    }

    public void setBusiness_unique_id(String business_unique_id) {
        this.business_unique_id = business_unique_id;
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
