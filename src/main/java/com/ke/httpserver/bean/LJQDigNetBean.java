package com.ke.httpserver.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The body of one APM upload. ids and url only steer the upload and are not sent.
 */
public class LJQDigNetBean {

    public transient long[] ids;
    public transient String url;

    public String type;
    @SerializedName("list")
    public String listJson;
    public String sid;
    public String platform;
    public String cydetec_base_framework;
    public String env;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
