package com.ke.trafficstats.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * One batch of recorded calls with their context, stored as one netstats record.
 */
public class LJTSBean {
    public List<LJTSHttpBean> http;
    public LJTSContextBean context;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
