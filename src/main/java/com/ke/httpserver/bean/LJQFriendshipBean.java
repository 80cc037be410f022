package com.ke.httpserver.bean;

import java.util.Map;

/**
 * Business and tracking ids for the reports.
 */
public class LJQFriendshipBean {
    public String unique_id;
    public Map<String, String> tracking_data_ids;
}
